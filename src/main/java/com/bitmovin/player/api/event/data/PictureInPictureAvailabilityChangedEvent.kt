/*
 * Event holding, as a Boolean, whether picture-in-picture is available.
 */
package com.bitmovin.player.api.event.data

data class PictureInPictureAvailabilityChangedEvent(
    val isPictureInPictureAvailable: Boolean
) : BitmovinPlayerEvent()
