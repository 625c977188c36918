/*
 * Receives PlayingEvent and its time value through onPlaying.
 */
package com.bitmovin.player.api.event.listener

import com.bitmovin.player.api.event.data.PlayingEvent

fun interface OnPlayingListener : EventListener<PlayingEvent> {
    fun onPlaying(event: PlayingEvent)
}
