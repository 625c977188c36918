/*
 * Callback for PictureInPictureAvailabilityChangedEvent, whose single Boolean says whether
 * picture-in-picture is available; a lambda can implement it.
 */
package com.bitmovin.player.api.event.listener

import com.bitmovin.player.api.event.data.PictureInPictureAvailabilityChangedEvent

fun interface OnPictureInPictureAvailabilityChangedListener : EventListener<PictureInPictureAvailabilityChangedEvent> {
    fun onPictureInPictureAvailabilityChanged(event: PictureInPictureAvailabilityChangedEvent)
}
