package com.bitmovin.player.util

import com.bitmovin.player.config.media.MediaSourceType
import com.bitmovin.player.config.media.SourceItem

/**
 * The manifest or file URL and its MIME type, as a CAF (V3) receiver loads a source.
 */
object MediaItemBuilder {
    fun buildContentId(sourceItem: SourceItem): String = when (sourceItem.type) {
        MediaSourceType.DASH -> sourceItem.dashSource.url
        MediaSourceType.HLS -> sourceItem.hlsSource.url
        MediaSourceType.SMOOTH -> sourceItem.smoothSource.url
        MediaSourceType.PROGRESSIVE, null -> sourceItem.progressiveSources.first().url
    }

    fun buildMimeType(sourceItem: SourceItem): String = when (sourceItem.type) {
        MediaSourceType.DASH -> "application/dash+xml"
        MediaSourceType.HLS -> "application/x-mpegurl"
        MediaSourceType.SMOOTH -> "application/vnd.ms-sstr+xml"
        MediaSourceType.PROGRESSIVE, null -> "video/mp4"
    }
}
