/*
 * Receives CastPausedEvent through onCastPaused; a lambda can implement it.
 */
package com.bitmovin.player.api.event.listener

import com.bitmovin.player.api.event.data.CastPausedEvent

fun interface OnCastPausedListener : EventListener<CastPausedEvent> {
    fun onCastPaused(event: CastPausedEvent)
}
