/*
 * Callback for DvrWindowExceededEvent, an event with nothing but the inherited timestamp.
 */
package com.bitmovin.player.api.event.listener

import com.bitmovin.player.api.event.data.DvrWindowExceededEvent

fun interface OnDvrWindowExceededListener : EventListener<DvrWindowExceededEvent> {
    fun onDvrWindowExceeded(event: DvrWindowExceededEvent)
}
