/*
 * Callback for StallStartedEvent, whose only method is onStallStarted.
 */
package com.bitmovin.player.api.event.listener

import com.bitmovin.player.api.event.data.StallStartedEvent

fun interface OnStallStartedListener : EventListener<StallStartedEvent> {
    fun onStallStarted(event: StallStartedEvent)
}
