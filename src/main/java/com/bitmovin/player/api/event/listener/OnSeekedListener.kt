/*
 * Receives SeekedEvent, an event with no fields, through onSeeked.
 */
package com.bitmovin.player.api.event.listener

import com.bitmovin.player.api.event.data.SeekedEvent

fun interface OnSeekedListener : EventListener<SeekedEvent> {
    fun onSeeked(event: SeekedEvent)
}
