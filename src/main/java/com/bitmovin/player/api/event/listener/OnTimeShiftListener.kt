/*
 * Receives TimeShiftEvent, with its position and target, through onTimeShift.
 */
package com.bitmovin.player.api.event.listener

import com.bitmovin.player.api.event.data.TimeShiftEvent

fun interface OnTimeShiftListener : EventListener<TimeShiftEvent> {
    fun onTimeShift(event: TimeShiftEvent)
}
