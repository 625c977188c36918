/*
 * Callback for AudioChangedEvent; both the old and the new track may be null.
 */
package com.bitmovin.player.api.event.listener

import com.bitmovin.player.api.event.data.AudioChangedEvent

fun interface OnAudioChangedListener : EventListener<AudioChangedEvent> {
    fun onAudioChanged(event: AudioChangedEvent)
}
