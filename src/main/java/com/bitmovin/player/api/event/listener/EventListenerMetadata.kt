/*
 * Pairs an event class with the callback that should receive events of that class.
 */
package com.bitmovin.player.api.event.listener

import com.bitmovin.player.api.event.data.BitmovinPlayerEvent
import kotlin.reflect.KClass

data class EventListenerMetadata
<E : BitmovinPlayerEvent>(
    val eventType: KClass<E>,
    val action: (E) -> Unit,
)
