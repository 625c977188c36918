/*
 * Callback for TimeShiftedEvent, an event without fields; a lambda can implement it.
 */
package com.bitmovin.player.api.event.listener

import com.bitmovin.player.api.event.data.TimeShiftedEvent

fun interface OnTimeShiftedListener : EventListener<TimeShiftedEvent> {
    fun onTimeShifted(event: TimeShiftedEvent)
}
