/*
 * Receives StallEndedEvent through onStallEnded; a lambda can implement it.
 */
package com.bitmovin.player.api.event.listener

import com.bitmovin.player.api.event.data.StallEndedEvent

fun interface OnStallEndedListener : EventListener<StallEndedEvent> {
    fun onStallEnded(event: StallEndedEvent)
}
