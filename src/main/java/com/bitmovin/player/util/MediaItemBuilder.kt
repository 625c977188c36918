/*
 * Maps a SourceItem to the engine's MediaItem. buildContentId and buildMimeType pick the URL and
 * MIME type by source type. One build overload adds stream keys; the other builds with no stream
 * keys and adds DRM, and a null configuration leaves the DRM uuid and license URI null.
 */
package com.bitmovin.player.util

import com.bitmovin.player.config.media.MediaSourceType
import com.bitmovin.player.config.drm.DRMConfiguration
import com.bitmovin.player.config.media.SourceItem
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.offline.StreamKey

/**
 * The manifest or file URL and its MIME type, as a CAF (V3) receiver loads a source; the engine's
 * media item for a source.
 */
object MediaItemBuilder {
    /** The item with only the streams that [streamKeys] name (all of them when there are none). */
    fun build(sourceItem: SourceItem, streamKeys: List<StreamKey>): MediaItem = MediaItem.Builder()
        .setUri(buildContentId(sourceItem))
        .setMimeType(buildMimeType(sourceItem))
        .setStreamKeys(streamKeys)
        .build()

    /** The item with the DRM scheme and license server of [drmConfiguration], if there is one. */
    fun build(sourceItem: SourceItem, drmConfiguration: DRMConfiguration?): MediaItem =
        build(sourceItem, emptyList<StreamKey>()).buildUpon()
            .setDrmUuid(drmConfiguration?.uuid)
            .setDrmLicenseUri(drmConfiguration?.licenseUrl)
            .build()

    /**
     * A null type counts as progressive. first() throws NoSuchElementException when the item has
     * no progressive sources.
     */
    fun buildContentId(sourceItem: SourceItem): String = when (sourceItem.type) {
        MediaSourceType.DASH -> sourceItem.dashSource.url
        MediaSourceType.HLS -> sourceItem.hlsSource.url
        MediaSourceType.SMOOTH -> sourceItem.smoothSource.url
        MediaSourceType.PROGRESSIVE, null -> sourceItem.progressiveSources.first().url
    }

    /**
     * A progressive or null type always gets video/mp4, whatever container the file really uses.
     */
    fun buildMimeType(sourceItem: SourceItem): String = when (sourceItem.type) {
        MediaSourceType.DASH -> "application/dash+xml"
        MediaSourceType.HLS -> "application/x-mpegurl"
        MediaSourceType.SMOOTH -> "application/vnd.ms-sstr+xml"
        MediaSourceType.PROGRESSIVE, null -> "video/mp4"
    }
}
