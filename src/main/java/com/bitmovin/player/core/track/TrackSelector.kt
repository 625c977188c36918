/*
 * Holds the current codec preferences and the tunneling setting, and uses the preferences to
 * reorder a track group's formats.
 */
package com.bitmovin.player.core.track

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Format

/**
 * The player's track preferences: a group's formats ordered by the configured codec priority.
 */
internal class TrackSelector(
    @Volatile var config: TrackSelectorConfig,
    private val settings: TrackSelectorSettings,
) {
    val isTunnelingEnabled: Boolean
        get() = settings.isTunnelingEnabled

    /**
     * The formats whose codecs match an earlier priority entry come first; within an entry, and for
     * the formats that match none (last), the given order stays. Types without a priority keep it.
     */
    fun orderByCodecPriority(trackType: Int, formats: List<Format>): List<Format> {
        // config is read once per call, so swapping it during a sort cannot mix two priority
        // lists.
        val priority = when (trackType) {
            C.TRACK_TYPE_VIDEO -> config.videoCodecPriority
            C.TRACK_TYPE_AUDIO -> config.audioCodecPriority
            else -> emptyList()
        }
        // sortedBy is stable, so formats with equal keys keep their input order. With priority
        // [hevc, avc], "avc1" gets key 1, while "hvc1" or null codecs get key 2 (the list size)
        // and go last.
        return formats.sortedBy { format ->
            priority.indexOfFirst { codec -> format.codecs?.startsWith(codec, ignoreCase = true) == true }
                .takeIf { it >= 0 } ?: priority.size
        }
    }
}
