/*
 * Callback for VRStereoChangedEvent, which carries only the inherited timestamp.
 */
package com.bitmovin.player.api.event.listener

import com.bitmovin.player.api.event.data.VRStereoChangedEvent

fun interface OnVRStereoChangedListener : EventListener<VRStereoChangedEvent> {
    fun onVRStereoChanged(event: VRStereoChangedEvent)
}
