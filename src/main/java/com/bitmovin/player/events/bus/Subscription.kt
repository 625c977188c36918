package com.bitmovin.player.events.bus

import com.bitmovin.player.api.event.data.BitmovinPlayerEvent

/**
 * Pairs an event action with a removeAfterExecution flag, false by default.
 */
internal data class Subscription<E : BitmovinPlayerEvent>(
    val action: (E) -> Unit,
    val removeAfterExecution: Boolean = false
)
