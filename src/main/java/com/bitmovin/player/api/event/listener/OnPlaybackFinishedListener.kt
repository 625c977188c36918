/*
 * Callback for PlaybackFinishedEvent, an event with no fields of its own.
 */
package com.bitmovin.player.api.event.listener

import com.bitmovin.player.api.event.data.PlaybackFinishedEvent

fun interface OnPlaybackFinishedListener : EventListener<PlaybackFinishedEvent> {
    fun onPlaybackFinished(event: PlaybackFinishedEvent)
}
