/*
 * Callback for CastAvailableEvent, an event that carries only its timestamp.
 */
package com.bitmovin.player.api.event.listener

import com.bitmovin.player.api.event.data.CastAvailableEvent

fun interface OnCastAvailableListener : EventListener<CastAvailableEvent> {
    fun onCastAvailable(event: CastAvailableEvent)
}
