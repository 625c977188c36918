/*
 * Callback for VRViewingDirectionChangeEvent, a different type from the event of the
 * VRViewingDirectionChangedEvent listener.
 */
package com.bitmovin.player.api.event.listener

import com.bitmovin.player.api.event.data.VRViewingDirectionChangeEvent

fun interface OnVRViewingDirectionChangeListener : EventListener<VRViewingDirectionChangeEvent> {
    fun onVRViewingDirectionChange(event: VRViewingDirectionChangeEvent)
}
