/*
 * Receives PausedEvent and its time value through onPaused.
 */
package com.bitmovin.player.api.event.listener

import com.bitmovin.player.api.event.data.PausedEvent

fun interface OnPausedListener : EventListener<PausedEvent> {
    fun onPaused(event: PausedEvent)
}
