package com.bitmovin.player.api.event.data

/**
 * Cast event that has no time field, despite its name.
 */
class CastTimeUpdatedEvent : BitmovinPlayerEvent()
