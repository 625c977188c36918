package com.bitmovin.player.events.bus

import android.os.Handler
import com.bitmovin.player.api.event.data.BitmovinPlayerEvent
import com.bitmovin.player.core.PlayerComponent
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.reflect.KClass

/**
 * Handles all event listeners and dispatches events
 */
internal class EventDispatcher(
    private val mainHandler: Handler,
) : PlayerComponent(), EventEmitter {
    /**
     * Locking strategy:
     *
     * • Read lock (listenerLock.readLock)
     *    Used when reading [listenersByEventClass] to collect the listeners
     *    of an event. The listeners are invoked after the read lock has
     *    been released.
     *
     * • Write lock (listenerLock.writeLock)
     *    Required when adding or removing listeners in [listenersByEventClass]
     *    and when changing [listenerPredicates]. Write lock ensures no reads
     *    are in progress during modification.
     *
     * • Reentrancy via reader–writer upgrade
     *    Allow modifying the listeners collection without risking a deadlock.
     *    Upgrade the lock to a write lock to modify, and then
     *    restore the previous read holds.
     *
     *    Steps:
     *      1. If the current thread enters a listener-modifying method
     *         while holding only a read lock, it must release all
     *         its read holds (not just one) to avoid self-deadlock.
     *      2. Record the exact number of read holds that were held immediately
     *         before adjusting them. This is important because these locks may
     *         be reentrant—the same thread may acquire the lock multiple times.
     *      3. Acquire the write lock, modify the shared listener collection.
     *      4. Restore the recorded number of read holds back to state
     *         it was in before adjusting them
     *      5. Release the write lock.
     *
     * Invariants:
     *      • No listener may be added or removed outside the write lock.
     */
    private val listenerLock = ReentrantReadWriteLock(/* fair = */ true)
    /**
     * A holder and its lists are never mutated, only replaced. Lists returned by
     * collectMatchingListeners therefore stay unchanged while emit iterates them outside the lock.
     */
    private val listenersByEventClass =
        HashMap<KClass<out BitmovinPlayerEvent>, SubscriptionHolder<*>>()
    /**
     * While any predicate returns false for an event class, emit skips internal listeners of that
     * class. An empty list skips none.
     */
    private val listenerPredicates = mutableListOf<(KClass<out BitmovinPlayerEvent>) -> Boolean>()

    override fun <E : BitmovinPlayerEvent> addTypedListener(
        eventClass: KClass<E>,
        action: (E) -> Unit,
    ) {
        val subscription = Subscription(action)
        addListenerEntry(eventClass, subscription, true)
    }

    override fun <E : BitmovinPlayerEvent> addTypedListenerLast(
        eventClass: KClass<E>,
        action: (E) -> Unit,
    ) {
        val subscription = Subscription(action)
        addListenerEntry(eventClass, subscription, false)
    }

    override fun <E : BitmovinPlayerEvent> subscribeOnce(
        eventClass: KClass<E>,
        action: (E) -> Unit,
    ) {
        addListenerEntry(eventClass, Subscription(action, true), true)
    }

    override fun <E : BitmovinPlayerEvent> emit(event: E) {
        val readLock = listenerLock.readLock()
        readLock.lock()
        // Listeners run only after the read lock is released, so a listener can add or remove
        // listeners and the thread holds no read hold at that point.
        val listeners = try {
            collectMatchingListeners(listenersByEventClass, event, listenerPredicates)
        } finally {
            readLock.unlock()
        }

        listeners.forEach { listener ->
            event.timestamp = System.currentTimeMillis()
            // A failing listener does not stop the remaining ones. A one-shot listener that throws
            // is not removed, because removal only follows a normal return.
            runCatching {
                listener.action(event)
                if (listener.removeAfterExecution) {
                    removeListenerEntry(getEventClass(event), listener)
                }
            }.onFailure {
                // Rethrow on the main thread so that listener exceptions are not swallowed
                mainHandler.post {
                    // Throws the cause if there is one, otherwise the failure itself, so it
                    // escapes on the main handler's thread.
                    throw it.cause ?: it
                }
            }
        }
    }

    override fun <E : BitmovinPlayerEvent> removeGlobalListener(action: (E) -> Unit) {
        // The new Subscription serves only for comparison. Every subscription with an equal action
        // is removed, across all event classes.
        val subscription = Subscription(action)
        removeListenerEverywhere(subscription)
    }

    override fun removeInternalListenerFilter(predicate: (KClass<out BitmovinPlayerEvent>) -> Boolean) {
        val readLock = listenerLock.readLock()
        val writeAlreadyHeld = listenerLock.writeHoldCount
        // If the write lock is already held, read holds are neither released nor restored. The
        // thread can re-enter the write lock directly.
        val previousReadHolds = if (writeAlreadyHeld == 0) {
            listenerLock.readHoldCount
        } else {
            0
        }.also { repeat(it) { readLock.unlock() } }

        val writeLock = listenerLock.writeLock()
        writeLock.lock()

        try {
            // The predicate is matched by equality, so only an equal predicate, usually the same
            // instance, is removed, and only its first occurrence.
            listenerPredicates.remove(predicate)
        } finally {
            // Taking read holds while holding the write lock is allowed. Example: 2 read holds
            // before the call become 0, then the write lock is taken, 2 read holds are re-taken
            // and the write lock is released, so the caller is left with 2.
            repeat(previousReadHolds) { readLock.lock() }
            writeLock.unlock()
        }
    }

    private fun <E : BitmovinPlayerEvent> addListenerEntry(
        eventClass: KClass<E>,
        subscription: Subscription<E>,
        isExternal: Boolean,
    ) {
        val readLock = listenerLock.readLock()
        val writeAlreadyHeld = listenerLock.writeHoldCount
        // Same release-and-restore of read holds as removeInternalListenerFilter.
        val previousReadHolds = if (writeAlreadyHeld == 0) {
            listenerLock.readHoldCount
        } else {
            0
        }.also { repeat(it) { readLock.unlock() } }
        val writeLock = listenerLock.writeLock()
        writeLock.lock()
        try {
            val holder = findListenerEntry(listenersByEventClass, eventClass)
            // Appending with + builds new lists and keeps registration order. isExternal true
            // appends to external, false to internal.
            listenersByEventClass[eventClass] = if (isExternal) {
                SubscriptionHolder(
                    holder?.internal ?: emptyList(),
                    (holder?.external ?: emptyList()) + subscription,
                )
            } else {
                SubscriptionHolder(
                    (holder?.internal ?: emptyList()) + subscription,
                    holder?.external ?: emptyList(),
                )
            }
        } finally {
            repeat(previousReadHolds) { readLock.lock() }
            writeLock.unlock()
        }
    }

    private fun <E : BitmovinPlayerEvent> removeListenerEntry(
        eventClass: KClass<E>,
        subscription: Subscription<E>,
    ) {
        val readLock = listenerLock.readLock()
        val writeAlreadyHeld = listenerLock.writeHoldCount
        val previousReadHolds = if (writeAlreadyHeld == 0) {
            listenerLock.readHoldCount
        } else {
            0
        }.also { repeat(it) { readLock.unlock() } }
        val writeLock = listenerLock.writeLock()
        writeLock.lock()
        try {
            // Returning here still runs finally, which restores read holds and releases the write
            // lock.
            val holder = findListenerEntry(listenersByEventClass, eventClass) ?: return
            // Every subscription with an equal action is removed, not just one. The emptied holder
            // stays in the map.
            listenersByEventClass[eventClass] = SubscriptionHolder(
                holder.internal.filter { it.action != subscription.action },
                holder.external.filter { it.action != subscription.action },
            )
        } finally {
            repeat(previousReadHolds) { readLock.lock() }
            writeLock.unlock()
        }
    }

    private fun <E : BitmovinPlayerEvent> removeListenerEverywhere(subscription: Subscription<E>) {
        val readLock = listenerLock.readLock()
        val writeAlreadyHeld = listenerLock.writeHoldCount
        val previousReadHolds = if (writeAlreadyHeld == 0) {
            listenerLock.readHoldCount
        } else {
            0
        }.also { repeat(it) { readLock.unlock() } }
        val writeLock = listenerLock.writeLock()
        writeLock.lock()
        try {
            // findEntriesWithAction returns a list built before the loop, so reassigning map
            // values does not affect this iteration.
            for ((eventClass, holder) in findEntriesWithAction(listenersByEventClass, subscription.action)) {
                listenersByEventClass[eventClass] = SubscriptionHolder(
                    holder.internal.filter { it.action != subscription.action },
                    holder.external.filter { it.action != subscription.action },
                )
            }
        } finally {
            repeat(previousReadHolds) { readLock.lock() }
            writeLock.unlock()
        }
    }

    override fun <E : BitmovinPlayerEvent> removeTypedListener(
        eventClass: KClass<E>,
        action: (E) -> Unit,
    ) {
        val subscription = Subscription(action)
        removeListenerEntry(eventClass, subscription)
    }

    override fun addInternalListenerFilter(predicate: (KClass<out BitmovinPlayerEvent>) -> Boolean) {
        val readLock = listenerLock.readLock()
        val writeAlreadyHeld = listenerLock.writeHoldCount
        val previousReadHolds = if (writeAlreadyHeld == 0) {
            listenerLock.readHoldCount
        } else {
            0
        }.also { repeat(it) { readLock.unlock() } }
        val writeLock = listenerLock.writeLock()
        writeLock.lock()
        try {
            listenerPredicates.add(predicate)
        } finally {
            repeat(previousReadHolds) { readLock.lock() }
            writeLock.unlock()
        }
    }

}
