/*
 * Callback for AdSkippedEvent; the event's ad may be null, so handlers must check it.
 */
package com.bitmovin.player.api.event.listener

import com.bitmovin.player.api.event.data.AdSkippedEvent

fun interface OnAdSkippedListener : EventListener<AdSkippedEvent> {
    fun onAdSkipped(event: AdSkippedEvent)
}
