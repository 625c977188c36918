/*
 * Callback for changes in audio playback quality; the old and new qualities it receives may both
 * be null.
 */
package com.bitmovin.player.api.event.listener

import com.bitmovin.player.api.event.data.AudioPlaybackQualityChangedEvent

fun interface OnAudioPlaybackQualityChangedListener : EventListener<AudioPlaybackQualityChangedEvent> {
    fun onAudioPlaybackQualityChanged(event: AudioPlaybackQualityChangedEvent)
}
