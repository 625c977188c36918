package com.bitmovin.player.events.bus

import com.bitmovin.player.api.event.data.BitmovinPlayerEvent
import com.bitmovin.player.api.event.listener.EventListener
import com.bitmovin.player.api.event.listener.extractMetadata
import com.bitmovin.player.core.EventRegistry
import com.bitmovin.player.event.PlayerEventBus
import kotlin.reflect.KClass

internal interface EventEmitter : PlayerEventBus, EventRegistry {
    fun <E : BitmovinPlayerEvent> emit(event: E)
    /**
     * Registers only the action extracted from the listener, while the once and remove variants
     * also pass the extracted event type.
     */
    fun <E : BitmovinPlayerEvent> addListener(listener: EventListener<E>) {
        subscribe(extractMetadata(listener).action)
    }
    fun removeListenersWhere(predicate: (KClass<out BitmovinPlayerEvent>) -> Boolean)
    fun <E : BitmovinPlayerEvent> addListenerOnce(listener: EventListener<E>) {
        val metadata = extractMetadata(listener)
        subscribeOnce(metadata.eventType, metadata.action)
    }
    fun clearListenersWhere(predicate: (KClass<out BitmovinPlayerEvent>) -> Boolean)
    /**
     * Removal matches on the event type and action that extractMetadata returns for this listener.
     */
    fun <E : BitmovinPlayerEvent> removeListener(listener: EventListener<E>) {
        val metadata = extractMetadata(listener)
        removeTypedListener(metadata.eventType, metadata.action)
    }
    fun <E : BitmovinPlayerEvent> removeTypedListener(eventType: KClass<E>, action: (E) -> Unit)
}
