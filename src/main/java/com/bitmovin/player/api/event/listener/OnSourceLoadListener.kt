/*
 * Callback for SourceLoadEvent, separate from the SourceLoadedEvent listener.
 */
package com.bitmovin.player.api.event.listener

import com.bitmovin.player.api.event.data.SourceLoadEvent

fun interface OnSourceLoadListener : EventListener<SourceLoadEvent> {
    fun onSourceLoad(event: SourceLoadEvent)
}
