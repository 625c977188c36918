/*
 * Receives TimeChangedEvent and its time value through onTimeChanged.
 */
package com.bitmovin.player.api.event.listener

import com.bitmovin.player.api.event.data.TimeChangedEvent

fun interface OnTimeChangedListener : EventListener<TimeChangedEvent> {
    fun onTimeChanged(event: TimeChangedEvent)
}
