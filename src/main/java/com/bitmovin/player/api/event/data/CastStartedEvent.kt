/*
 * Event with an optional device name that defaults to null.
 */
package com.bitmovin.player.api.event.data

data class CastStartedEvent(val deviceName: String? = null) : BitmovinPlayerEvent()
