/*
 * As a fun interface, it lets Kotlin callers pass a lambda that receives the
 * ScalingModeChangedEvent.
 */
package com.bitmovin.player.ui.event.listener

import com.bitmovin.player.api.event.listener.EventListener
import com.bitmovin.player.ui.event.data.ScalingModeChangedEvent

fun interface OnScalingModeChangedListener : EventListener<ScalingModeChangedEvent> {
    fun onScalingModeChanged(event: ScalingModeChangedEvent)
}
