package com.bitmovin.player.events.bus

import com.bitmovin.player.api.event.data.BitmovinPlayerEvent

/**
 * Keeps separate read-only internal and external subscription lists for an event type, both empty
 * by default.
 */
internal data class SubscriptionHolder<E : BitmovinPlayerEvent>(
    val internal: List<Subscription<E>> = emptyList(),
    val external: List<Subscription<E>> = emptyList()
)
