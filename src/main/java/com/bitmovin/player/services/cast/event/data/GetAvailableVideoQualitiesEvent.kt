/*
 * Event carrying the video qualities reported as available during casting, held as an array.
 */
package com.bitmovin.player.services.cast.event.data

import com.bitmovin.player.api.event.data.BitmovinPlayerEvent
import com.bitmovin.player.config.quality.VideoQuality

class GetAvailableVideoQualitiesEvent(
    val videoQualities: Array<VideoQuality>
) : BitmovinPlayerEvent()
