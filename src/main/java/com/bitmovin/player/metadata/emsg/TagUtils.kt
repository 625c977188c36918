/*
 * Helpers for SCTE tag lists. tagsFrom builds new tags and leaves the inputs untouched.
 * excludeSeen keeps a tag only if adding it to seen succeeds, so a tag equal to one already seen,
 * even in the same list, is dropped.
 */
package com.bitmovin.player.metadata.emsg

import com.google.android.exoplayer2.source.hls.playlist.ScteTag

internal object TagUtils {
    /**
     * The tags with their start moved by [offset] microseconds.
     */
    fun tagsFrom(tags: List<ScteTag>, offset: Long): List<ScteTag> =
        tags.map { ScteTag(it.tag, it.startOffsetUs + offset) }

    /**
     * The tags not in [seen]; they are added to it.
     */
    fun excludeSeen(tags: List<ScteTag>, seen: MutableSet<ScteTag>): List<ScteTag> = tags.filter { seen.add(it) }
}
