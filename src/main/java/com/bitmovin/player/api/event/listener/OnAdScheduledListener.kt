/*
 * Receives AdScheduledEvent and its ad count through onAdScheduled.
 */
package com.bitmovin.player.api.event.listener

import com.bitmovin.player.api.event.data.AdScheduledEvent

fun interface OnAdScheduledListener : EventListener<AdScheduledEvent> {
    fun onAdScheduled(event: AdScheduledEvent)
}
