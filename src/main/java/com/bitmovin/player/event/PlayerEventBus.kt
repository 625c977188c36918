/*
 * Declares listener registration on the player's event bus, keyed by event class. The Class-based
 * overloads wrap the listener as a bound onEvent reference and forward to the KClass versions.
 */
package com.bitmovin.player.event

import com.bitmovin.player.api.event.data.BitmovinPlayerEvent
import kotlin.reflect.KClass

internal interface PlayerEventBus {
    fun <E : BitmovinPlayerEvent> addListener(eventClass: KClass<E>, listener: (E) -> Unit)
    fun <E : BitmovinPlayerEvent> addListener(eventClass: Class<E>, eventListener: PlayerEventListener<E>) {
        addListener(eventClass.kotlin, eventListener::onEvent)
    }
    fun <E : BitmovinPlayerEvent> removeListener(eventClass: KClass<E>, listener: (E) -> Unit)
    /**
     * Removal creates a new bound reference, so it only matches if the bus compares listeners by
     * equality.
     */
    fun <E : BitmovinPlayerEvent> removeListener(eventClass: Class<E>, eventListener: PlayerEventListener<E>) {
        removeListener(eventClass.kotlin, eventListener::onEvent)
    }
    fun <E : BitmovinPlayerEvent> removeGlobalListener(action: (E) -> Unit)
}
