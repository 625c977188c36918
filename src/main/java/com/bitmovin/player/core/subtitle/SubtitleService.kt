/*
 * Defines the subtitle side of the player: the subtitles on offer, the one shown now, and the call
 * that switches between them. The list, the current subtitle and that call all share one off
 * entry.
 */
package com.bitmovin.player.core.subtitle

import com.bitmovin.player.config.track.SubtitleTrack
import com.bitmovin.player.core.EventRegistry

/**
 * The player's subtitles: the list starts with [SUBTITLE_OFF], which is also the current subtitle
 * while none is shown.
 */
interface SubtitleService : EventRegistry {
    val availableSubtitles: Array<SubtitleTrack>

    val subtitle: SubtitleTrack?

    /**
     * Shows the subtitle with this id; null or the id of [SUBTITLE_OFF] switches subtitles off.
     */
    fun setSubtitle(trackId: String?)

    /**
     * The companion holds a single SUBTITLE_OFF instance that every implementation shares.
     */
    companion object {
        /**
         * The entry of a subtitle list that switches subtitles off.
         */
        @JvmField
        val SUBTITLE_OFF = SubtitleTrack(null, null, "off", "off", false, null)
    }
}
