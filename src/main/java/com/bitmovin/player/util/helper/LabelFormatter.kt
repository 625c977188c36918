/*
 * Picks the text shown for a video quality, with one static entry point that Java can call.
 */
package com.bitmovin.player.util.helper

import com.bitmovin.player.config.media.SourceItem
import com.bitmovin.player.config.quality.Quality

object LabelFormatter {
    /**
     * The label shown for a quality: its own, or its id when it has none.
     */
    @JvmStatic
    fun formatLabel(sourceItem: SourceItem?, quality: Quality): String = quality.label ?: quality.id
}
