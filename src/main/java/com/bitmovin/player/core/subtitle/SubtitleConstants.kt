package com.bitmovin.player.core.subtitle

import com.bitmovin.player.config.track.SubtitleTrack

object SubtitleConstants {
    /**
     * The entry of a subtitle list that switches subtitles off.
     */
    @JvmField
    val SUBTITLE_OFF = SubtitleTrack(null, null, "off", "off", false, null)
}
