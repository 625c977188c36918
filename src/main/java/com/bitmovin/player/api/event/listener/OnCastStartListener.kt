/*
 * Callback for CastStartEvent, separate from the CastStartedEvent listener.
 */
package com.bitmovin.player.api.event.listener

import com.bitmovin.player.api.event.data.CastStartEvent

fun interface OnCastStartListener : EventListener<CastStartEvent> {
    fun onCastStart(event: CastStartEvent)
}
