/*
 * Listener for GetAvailableVideoQualitiesEvent with one abstract method, so a Kotlin lambda can
 * implement it.
 */
package com.bitmovin.player.services.cast.event.listener

import com.bitmovin.player.api.event.listener.EventListener
import com.bitmovin.player.services.cast.event.data.GetAvailableVideoQualitiesEvent

fun interface OnGetAvailableVideoQualitiesListener : EventListener<GetAvailableVideoQualitiesEvent> {
    fun onGetAvailableVideoQualities(event: GetAvailableVideoQualitiesEvent)
}
