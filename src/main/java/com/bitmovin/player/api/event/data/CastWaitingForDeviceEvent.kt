/*
 * Wraps both constructor arguments in one CastPayload. As a plain class rather than a data class,
 * its equality is by identity.
 */
package com.bitmovin.player.api.event.data

class CastWaitingForDeviceEvent(deviceName: String?, currentTime: Double?) : BitmovinPlayerEvent() {
    val castPayload = CastPayload(deviceName, currentTime)
}
