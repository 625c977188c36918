/*
 * Listener for RemoteAudioQualityChangedEvent; its single method lets a lambda implement it
 * through SAM conversion.
 */
package com.bitmovin.player.services.cast.event.listener

import com.bitmovin.player.api.event.listener.EventListener
import com.bitmovin.player.services.cast.event.data.RemoteAudioQualityChangedEvent

fun interface OnRemoteAudioQualityChangedListener : EventListener<RemoteAudioQualityChangedEvent> {
    fun onRemoteAudioQualityChanged(event: RemoteAudioQualityChangedEvent)
}
