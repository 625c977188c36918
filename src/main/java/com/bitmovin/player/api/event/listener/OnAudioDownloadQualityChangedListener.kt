/*
 * Callback for changes in audio download quality, kept apart from the playback-quality and plain
 * quality listeners.
 */
package com.bitmovin.player.api.event.listener

import com.bitmovin.player.api.event.data.AudioDownloadQualityChangedEvent

fun interface OnAudioDownloadQualityChangedListener : EventListener<AudioDownloadQualityChangedEvent> {
    fun onAudioDownloadQualityChanged(event: AudioDownloadQualityChangedEvent)
}
