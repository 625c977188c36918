/*
 * Listener for GetAvailableAudioQualitiesEvent; because it is a fun interface, a lambda can
 * implement onGetAvailableAudioQualities.
 */
package com.bitmovin.player.services.cast.event.listener

import com.bitmovin.player.api.event.listener.EventListener
import com.bitmovin.player.services.cast.event.data.GetAvailableAudioQualitiesEvent

fun interface OnGetAvailableAudioQualitiesListener : EventListener<GetAvailableAudioQualitiesEvent> {
    fun onGetAvailableAudioQualities(event: GetAvailableAudioQualitiesEvent)
}
