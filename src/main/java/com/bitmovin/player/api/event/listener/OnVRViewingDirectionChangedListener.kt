/*
 * Callback for VRViewingDirectionChangedEvent; the event has no fields, so handlers get only the
 * timestamp.
 */
package com.bitmovin.player.api.event.listener

import com.bitmovin.player.api.event.data.VRViewingDirectionChangedEvent

fun interface OnVRViewingDirectionChangedListener : EventListener<VRViewingDirectionChangedEvent> {
    fun onVRViewingDirectionChanged(event: VRViewingDirectionChangedEvent)
}
