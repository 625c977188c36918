package com.bitmovin.player.api.event.listener

import com.bitmovin.player.api.event.data.BitmovinPlayerEvent

/**
 * Marker of the listener interfaces; each has one method named "on" plus the event's name without
 * "Event".
 */
interface EventListener<E : BitmovinPlayerEvent>
