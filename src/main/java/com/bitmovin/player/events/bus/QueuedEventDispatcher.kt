/*
 * Producers enqueue events while handling one change and call dispatch once that change is done,
 * which hands them to the emitter one by one.
 */
package com.bitmovin.player.events.bus

import com.bitmovin.player.api.event.data.BitmovinPlayerEvent
import com.bitmovin.player.api.event.listener.EventListener

/**
 * Collects the events of one state change and emits them together on dispatch, in queue order.
 * The listener class names the listeners the event is meant for.
 */
internal class QueuedEventDispatcher(private val eventEmitter: EventEmitter) {
    /**
     * Head is emitted first; an empty queue makes dispatch a no-op.
     */
    private val queue = ArrayDeque<BitmovinPlayerEvent>()

    fun <E : BitmovinPlayerEvent> enqueue(listenerClass: Class<out EventListener<E>>, event: E) = queue.addLast(event)

    /**
     * Puts the event ahead of everything already queued, so it is emitted before events enqueued
     * earlier.
     */
    fun <E : BitmovinPlayerEvent> enqueueFirst(listenerClass: Class<out EventListener<E>>, event: E) = queue.addFirst(event)

    fun dispatch() {
        // Runs until the queue is empty, so an event queued during an emit goes out in this same
        // call.
        while (queue.isNotEmpty()) {
            eventEmitter.emit(queue.removeFirst())
        }
    }
}
