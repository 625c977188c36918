/*
 * Event pairing the old and new video playback qualities, both of which may be null.
 */
package com.bitmovin.player.api.event.data

import com.bitmovin.player.config.quality.VideoQuality

data class VideoPlaybackQualityChangedEvent(
    val oldVideoQuality: VideoQuality?,
    val newVideoQuality: VideoQuality?
) : BitmovinPlayerEvent()
