/*
 * A fun interface, so a Kotlin lambda can implement it.
 */
package com.bitmovin.player.config.track

/**
 * Decides whether a subtitle track only holds forced subtitles.
 */
fun interface ForcedSubtitleCallback {
    fun isForcedSubtitle(subtitleTrack: SubtitleTrack): Boolean
}
