/*
 * Event pairing the old and new audio download qualities, both of which may be null.
 */
package com.bitmovin.player.api.event.data

import com.bitmovin.player.config.quality.AudioQuality

data class AudioDownloadQualityChangedEvent(
    val oldAudioQuality: AudioQuality?,
    val newAudioQuality: AudioQuality?
) : BitmovinPlayerEvent()
