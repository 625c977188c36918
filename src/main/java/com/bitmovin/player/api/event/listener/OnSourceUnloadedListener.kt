/*
 * Callback for SourceUnloadedEvent, an event that holds only its timestamp.
 */
package com.bitmovin.player.api.event.listener

import com.bitmovin.player.api.event.data.SourceUnloadedEvent

fun interface OnSourceUnloadedListener : EventListener<SourceUnloadedEvent> {
    fun onSourceUnloaded(event: SourceUnloadedEvent)
}
