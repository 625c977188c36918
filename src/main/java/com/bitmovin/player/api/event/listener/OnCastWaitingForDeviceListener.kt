/*
 * Callback for CastWaitingForDeviceEvent; the device name and the time are held in its
 * castPayload.
 */
package com.bitmovin.player.api.event.listener

import com.bitmovin.player.api.event.data.CastWaitingForDeviceEvent

fun interface OnCastWaitingForDeviceListener : EventListener<CastWaitingForDeviceEvent> {
    fun onCastWaitingForDevice(event: CastWaitingForDeviceEvent)
}
