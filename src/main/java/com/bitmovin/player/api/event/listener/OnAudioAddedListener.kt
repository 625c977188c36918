/*
 * Callback for AudioAddedEvent; the added track may arrive as null.
 */
package com.bitmovin.player.api.event.listener

import com.bitmovin.player.api.event.data.AudioAddedEvent

fun interface OnAudioAddedListener : EventListener<AudioAddedEvent> {
    fun onAudioAdded(event: AudioAddedEvent)
}
