/*
 * Receives CastStoppedEvent through onCastStopped; a lambda can implement it.
 */
package com.bitmovin.player.api.event.listener

import com.bitmovin.player.api.event.data.CastStoppedEvent

fun interface OnCastStoppedListener : EventListener<CastStoppedEvent> {
    fun onCastStopped(event: CastStoppedEvent)
}
