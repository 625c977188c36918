/*
 * Callback for CastStartedEvent, whose device name may be null.
 */
package com.bitmovin.player.api.event.listener

import com.bitmovin.player.api.event.data.CastStartedEvent

fun interface OnCastStartedListener : EventListener<CastStartedEvent> {
    fun onCastStarted(event: CastStartedEvent)
}
