/*
 * Playback behaviour: mute and time shift defaults, tunneled playback, codec preference order and
 * an optional forced-subtitle callback.
 */
package com.bitmovin.player.config

import com.bitmovin.player.config.track.ForcedSubtitleCallback

class PlaybackConfiguration : Configuration() {
    var isMuted = false
    var isTimeShiftEnabled = true
    var isTunneledPlaybackEnabled = false

    /**
     * Codecs in order of preference; a source item's own order comes first.
     */
    var videoCodecPriority: Array<String>? = null
    var audioCodecPriority: Array<String>? = null
    /**
     * Null means no forced-subtitle callback is set.
     */
    var forcedSubtitleCallback: ForcedSubtitleCallback? = null
}
