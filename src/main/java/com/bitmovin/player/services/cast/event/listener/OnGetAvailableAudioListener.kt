/*
 * A single-method listener for GetAvailableAudioEvent, so callers can pass a Kotlin lambda.
 */
package com.bitmovin.player.services.cast.event.listener

import com.bitmovin.player.api.event.listener.EventListener
import com.bitmovin.player.services.cast.event.data.GetAvailableAudioEvent

fun interface OnGetAvailableAudioListener : EventListener<GetAvailableAudioEvent> {
    fun onGetAvailableAudio(event: GetAvailableAudioEvent)
}
