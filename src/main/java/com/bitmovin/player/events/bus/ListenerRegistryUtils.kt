package com.bitmovin.player.events.bus

import com.bitmovin.player.api.event.data.BitmovinPlayerEvent
import kotlin.reflect.KClass

// Helpers used by the event emitter to look up entries of its listener registry.

@Suppress("UNCHECKED_CAST")
internal fun <E : BitmovinPlayerEvent> getEventClass(event: E): KClass<E> = event::class as KClass<E>

/**
 * The lookup uses the exact runtime class of the event, so listeners registered for a supertype
 * are not returned. In the result, internal listeners (added with addTypedListenerLast) come after
 * external ones.
 */
internal fun <E : BitmovinPlayerEvent> collectMatchingListeners(
    map: Map<KClass<out BitmovinPlayerEvent>, SubscriptionHolder<*>>,
    event: E,
    listenerPredicates: List<(KClass<out BitmovinPlayerEvent>) -> Boolean>,
): List<Subscription<E>> {
    val eventClass = getEventClass(event)
    val entry = findListenerEntry(map, eventClass) ?: return emptyList()
    // Internal listeners are only included when every predicate accepts the event class
    val shouldIncludeInternal = listenerPredicates.all { it(eventClass) }

    return if (shouldIncludeInternal) {
        entry.external + entry.internal
    } else {
        entry.external
    }
}

/**
 * Matches by action equality in both lists. The cast is unchecked; key and holder types are not
 * verified at runtime.
 */
@Suppress("UNCHECKED_CAST")
internal fun <E : BitmovinPlayerEvent> findEntriesWithAction(
    map: Map<KClass<out BitmovinPlayerEvent>, SubscriptionHolder<*>>,
    action: (E) -> Unit,
): List<Pair<KClass<E>, SubscriptionHolder<E>>> {
    return map.entries
        .filter { (_, holder) ->
            holder.internal.any { it.action == action } ||
                holder.external.any { it.action == action }
        }
        .map { it.key to it.value } as List<Pair<KClass<E>, SubscriptionHolder<E>>>
}

/**
 * Returns null when no entry exists. Because of erasure, the as? cast fails only for values that
 * are not SubscriptionHolder at all.
 */
internal fun <E : BitmovinPlayerEvent> findListenerEntry(
    map: Map<KClass<out BitmovinPlayerEvent>, SubscriptionHolder<*>>,
    eventClass: KClass<E>,
): SubscriptionHolder<E>? {
    @Suppress("UNCHECKED_CAST")
    return map[eventClass] as? SubscriptionHolder<E>
}
