/*
 * Callback for CastTimeUpdatedEvent; the event itself carries no time field.
 */
package com.bitmovin.player.api.event.listener

import com.bitmovin.player.api.event.data.CastTimeUpdatedEvent

fun interface OnCastTimeUpdatedListener : EventListener<CastTimeUpdatedEvent> {
    fun onCastTimeUpdated(event: CastTimeUpdatedEvent)
}
