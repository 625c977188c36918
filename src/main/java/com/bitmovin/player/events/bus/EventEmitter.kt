package com.bitmovin.player.events.bus

import com.bitmovin.player.api.event.data.BitmovinPlayerEvent
import com.bitmovin.player.api.event.listener.EventListener
import com.bitmovin.player.api.event.listener.extractMetadata
import com.bitmovin.player.core.EventRegistry
import com.bitmovin.player.event.PlayerEventBus
import kotlin.reflect.KClass

/**
 * Defines a player event bus with start and stop plus typed listener registration. The
 * PlayerEventBus and EventRegistry operations are routed onto it. The lambda-based addListener and
 * removeListener hand off directly to addTypedListener and removeTypedListener. The EventListener
 * overloads first call extractMetadata to get an event type and action, then pass them to
 * addTypedListener, subscribeOnce or removeTypedListener. Internal listener filters are predicates
 * over event classes.
 */
internal interface EventEmitter : PlayerEventBus, EventRegistry {
    fun start()
    fun stop()
    fun <E : BitmovinPlayerEvent> emit(event: E)
    fun <E : BitmovinPlayerEvent> addTypedListener(eventClass: KClass<E>, action: (E) -> Unit)
    fun <E : BitmovinPlayerEvent> addTypedListenerLast(eventClass: KClass<E>, action: (E) -> Unit)
    fun <E : BitmovinPlayerEvent> subscribeOnce(eventClass: KClass<E>, action: (E) -> Unit)
    /**
     * Default bridge, so registry callers end up in the same typed registration path as direct
     * callers.
     */
    override fun <E : BitmovinPlayerEvent> addListener(eventClass: KClass<E>, listener: (E) -> Unit) {
        addTypedListener(eventClass, listener)
    }
    override fun <E : BitmovinPlayerEvent> removeListener(eventClass: KClass<E>, listener: (E) -> Unit) {
        removeTypedListener(eventClass, listener)
    }
    /**
     * Registers the action extracted from the listener for the extracted event type, as the once
     * and remove variants do.
     */
    fun <E : BitmovinPlayerEvent> addListener(listener: EventListener<E>) {
        val metadata = listener.extractMetadata()
        addTypedListener(metadata.eventType, metadata.action)
    }
    fun addInternalListenerFilter(predicate: (KClass<out BitmovinPlayerEvent>) -> Boolean)
    /**
     * Uses the same extraction as addListener, but registers through subscribeOnce instead of
     * addTypedListener.
     */
    fun <E : BitmovinPlayerEvent> addListenerOnce(listener: EventListener<E>) {
        val metadata = listener.extractMetadata()
        subscribeOnce(metadata.eventType, metadata.action)
    }
    fun removeInternalListenerFilter(predicate: (KClass<out BitmovinPlayerEvent>) -> Boolean)
    /**
     * Removal goes through extractMetadata again, so the type and action it passes on come from
     * that call, not from the earlier registration.
     */
    fun <E : BitmovinPlayerEvent> removeListener(listener: EventListener<E>) {
        val metadata = listener.extractMetadata()
        removeTypedListener(metadata.eventType, metadata.action)
    }
    fun <E : BitmovinPlayerEvent> removeTypedListener(eventClass: KClass<E>, action: (E) -> Unit)
}
