/*
 * Callback for SourceLoadedEvent, an event that holds only its timestamp.
 */
package com.bitmovin.player.api.event.listener

import com.bitmovin.player.api.event.data.SourceLoadedEvent

fun interface OnSourceLoadedListener : EventListener<SourceLoadedEvent> {
    fun onSourceLoaded(event: SourceLoadedEvent)
}
