/*
 * Event pairing the old and new video qualities; either of them may be null.
 */
package com.bitmovin.player.api.event.data

import com.bitmovin.player.config.quality.VideoQuality

data class VideoQualityChangedEvent(
    val oldVideoQuality: VideoQuality?,
    val newVideoQuality: VideoQuality?
) : BitmovinPlayerEvent()
