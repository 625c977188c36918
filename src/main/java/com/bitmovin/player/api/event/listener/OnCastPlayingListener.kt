/*
 * Receives CastPlayingEvent through onCastPlaying; a lambda can implement it.
 */
package com.bitmovin.player.api.event.listener

import com.bitmovin.player.api.event.data.CastPlayingEvent

fun interface OnCastPlayingListener : EventListener<CastPlayingEvent> {
    fun onCastPlaying(event: CastPlayingEvent)
}
