/*
 * Converts the player's subtitle cue into the playback engine's cue type, keeping only its text.
 * It is visible only inside this module.
 */
package com.bitmovin.player.util.subtitles

import com.bitmovin.player.config.track.Cue

internal object ConversionUtils {
    /**
     * The engine's cue with the player cue's text; a cue without text shows an empty line.
     */
    fun createExoPlayerCueFromBitmovinCue(cue: Cue): com.google.android.exoplayer2.text.Cue =
        com.google.android.exoplayer2.text.Cue(cue.text ?: "")
}
