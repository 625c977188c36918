/*
 * Turns the configuration's video and audio codec priorities into the lists the track selector
 * takes. A null priority becomes an empty list.
 */
package com.bitmovin.player.util

import com.bitmovin.player.config.PlayerConfiguration
import com.bitmovin.player.core.track.TrackSelectorConfig

internal object TrackUtils {
    /** The codec priorities of the configuration's playback settings; none when it sets none. */
    @JvmStatic
    fun toTrackSelectorConfig(playerConfiguration: PlayerConfiguration): TrackSelectorConfig {
        val playback = playerConfiguration.playbackConfiguration
        return TrackSelectorConfig(
            playback.videoCodecPriority?.toList() ?: emptyList(),
            playback.audioCodecPriority?.toList() ?: emptyList(),
        )
    }
}
