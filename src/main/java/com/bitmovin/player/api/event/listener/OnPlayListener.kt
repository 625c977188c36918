/*
 * Receives PlayEvent and its time value through onPlay.
 */
package com.bitmovin.player.api.event.listener

import com.bitmovin.player.api.event.data.PlayEvent

fun interface OnPlayListener : EventListener<PlayEvent> {
    fun onPlay(event: PlayEvent)
}
