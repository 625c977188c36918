/*
 * Callback for AudioQualityChangedEvent; as a fun interface, one lambda is enough to implement it.
 */
package com.bitmovin.player.api.event.listener

import com.bitmovin.player.api.event.data.AudioQualityChangedEvent

fun interface OnAudioQualityChangedListener : EventListener<AudioQualityChangedEvent> {
    fun onAudioQualityChanged(event: AudioQualityChangedEvent)
}
