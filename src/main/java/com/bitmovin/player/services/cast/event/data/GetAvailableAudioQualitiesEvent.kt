/*
 * Event carrying the audio qualities reported as available during casting, held as an array.
 */
package com.bitmovin.player.services.cast.event.data

import com.bitmovin.player.api.event.data.BitmovinPlayerEvent
import com.bitmovin.player.config.quality.AudioQuality

class GetAvailableAudioQualitiesEvent(
    val audioQualities: Array<AudioQuality>
) : BitmovinPlayerEvent()
