/*
 * Not an event itself; it holds a device name and a current time, both of which may be null.
 */
package com.bitmovin.player.api.event.data

data class CastPayload(val deviceName: String?, val currentTime: Double?)
