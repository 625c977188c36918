/*
 * Holds the source items and the start offset; only the first added item is read back, through
 * firstSourceItem.
 */
package com.bitmovin.player.config.media

import com.bitmovin.player.config.Configuration

class SourceConfiguration : Configuration() {
    private val sourceItems = mutableListOf<SourceItem>()

    /**
     * Seconds from [startOffsetTimelineReference] where playback starts.
     */
    var startOffset = 0.0
    var startOffsetTimelineReference: TimelineReferencePoint? = null

    /**
     * Null while no item has been added.
     */
    val firstSourceItem: SourceItem?
        get() = sourceItems.firstOrNull()

    fun addSourceItem(sourceItem: SourceItem) {
        sourceItems.add(sourceItem)
    }
}
