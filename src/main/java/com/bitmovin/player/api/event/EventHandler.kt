/*
 * Adds and removes listeners by their interface. The star projection accepts a listener of any
 * event type.
 */
package com.bitmovin.player.api.event

import com.bitmovin.player.api.event.listener.EventListener

/**
 * Takes listener objects of any event type; each is registered for the event its type names.
 */
interface EventHandler {
    fun addEventListener(listener: EventListener<*>)

    fun removeEventListener(listener: EventListener<*>)
}
