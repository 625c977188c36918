/*
 * Joins an options object's three track lists into one list and treats a null list as empty; the
 * thumbnail entry is not included.
 */
package com.bitmovin.player.offline

import com.bitmovin.player.offline.options.OfflineContentOptions
import com.bitmovin.player.offline.options.OfflineOptionEntry

internal object OfflineOptionEntries {
    /** The video, audio and text entries, in that order. */
    @JvmStatic
    fun flatten(options: OfflineContentOptions): List<OfflineOptionEntry> =
        options.videoOptions.orEmpty() + options.audioOptions.orEmpty() + options.textOptions.orEmpty()
}
