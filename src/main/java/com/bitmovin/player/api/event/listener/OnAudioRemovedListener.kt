/*
 * Callback for AudioRemovedEvent; the removed track may arrive as null.
 */
package com.bitmovin.player.api.event.listener

import com.bitmovin.player.api.event.data.AudioRemovedEvent

fun interface OnAudioRemovedListener : EventListener<AudioRemovedEvent> {
    fun onAudioRemoved(event: AudioRemovedEvent)
}
