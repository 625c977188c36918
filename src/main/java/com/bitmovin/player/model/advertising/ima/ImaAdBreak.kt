package com.bitmovin.player.model.advertising.ima

import com.bitmovin.player.model.advertising.AdBreak

/**
 * Joins a generic ad break with IMA tag settings and adds fallback tracking.
 */
interface ImaAdBreak : AdBreak, ImaAdBreakConfiguration {
    /**
     * The current fallback index, or null if not available.
     */
    val currentFallbackIndex: Int?
}
