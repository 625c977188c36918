/*
 * Parses the pieces of an image media playlist and expands its segments into thumbnails. Each
 * internal function only forwards to a private implementation. Tile tags become ImageTile values,
 * EXTINF lines become durations, and relative segment URIs are resolved against the stream URI. A
 * tiled segment produces one thumbnail per grid cell in row-major order, stopping once the segment
 * duration is covered. An untiled segment produces a single full-image thumbnail.
 */
package com.bitmovin.player.hls.image

import android.net.Uri
import com.bitmovin.player.config.Thumbnail
import com.bitmovin.player.util.Resolution
import com.bitmovin.player.util.toUri

internal fun getDirectoryUri(uri: Uri) = uri.getParentUri()

internal fun parseDuration(duration: String) = parseExtInfDuration(duration)

internal fun getPlaylistType(type: String) = parsePlaylistType(type)

internal fun parseTile(payload: String) = parseTileTag(payload)

internal fun resolveUri(thumbnailUri: Uri, relativeTo: Uri) = thumbnailUri.resolveRelativeUri(relativeTo)

internal fun Segment.createThumbnails(preferredImageStreamResolution: Resolution, imageStreamUri: Uri) =
    segmentToThumbnails(preferredImageStreamResolution, imageStreamUri)

private fun parseTileTag(payload: String): ImageTile {

    val attributeMap = payload.parseTagValue().parseAttributes()
    val resolution = attributeMap["RESOLUTION"]?.parseResolution() ?: throw MissingAttributeException("RESOLUTION")
    val layout = attributeMap["LAYOUT"]?.parseLayout()?.let {
        // For "4x3" this gives 4 columns and 3 rows. A value without an x, such as "5", gives 5 to
        // 5.
        it.first().toInt() to it.last().toInt()
    } ?: throw MissingAttributeException("LAYOUT")
    // A zero or negative duration is rejected like a missing one, so every tile moves the
    // thumbnail time forward.
    val duration = attributeMap["DURATION"]?.toDouble()?.takeIf { it > 0 }
        ?: throw MissingAttributeException("DURATION")

    return ImageTile(
        resolution,
        layout,
        duration
    )
}

/**
 * For "#EXTINF:4.5,title", the text before the comma is "#EXTINF:4.5", which parses to 4.5.
 */
private fun parseExtInfDuration(duration: String) = duration.split(",").first().parseTagValue().toDouble()

// 1 = VOD, 2 = EVENT, 0 = unknown
private fun parsePlaylistType(playlistType: String) = when (playlistType.parseTagValue()) {
    "VOD" -> 1
    "EVENT" -> 2
    else -> 0
}

private fun Uri.getParentUri() = this.toString()
    .run { lastIndexOf("/").takeIf { it >= 0 }?.let { substring(0..it) } ?: "" }
    .toUri()

/**
 * A relative URI's path is appended to the base path, while an absolute URI is returned unchanged.
 */
private fun Uri.resolveRelativeUri(relativeTo: Uri) = if (!isAbsolute) {
    relativeTo.buildUpon().appendEncodedPath(path).build()
} else {
    this
}

private fun Segment.segmentToThumbnails(
    preferredImageStreamResolution: Resolution,
    imageStreamUri: Uri
): List<Thumbnail> {
    // Gap segments have no image, so they contribute no thumbnails.
    if (isGap) {
        return emptyList()
    }
    val thumbnails = ArrayList<Thumbnail>()
    val segmentUri = uri.toUri()
    val thumbnailUri = segmentUri.resolveRelativeUri(imageStreamUri)
    if (tile != null) {
        // This is the time offset of the current tile from the segment start.
        var tileSegmentDuration = 0.0
        // loop through rows
        for (rowIndex in 0 until tile.layout.second) {
            // loop through columns
            for (columnIndex in 0 until tile.layout.first) {
                // Each tile is cropped at column times width and row times height from the shared
                // image.
                thumbnails.add(
                    Thumbnail(
                        startTime + tileSegmentDuration,
                        startTime + tileSegmentDuration + tile.duration,
                        tile.resolution.width * columnIndex,
                        rowIndex * tile.resolution.height,
                        tile.resolution.width,
                        tile.resolution.height,
                        thumbnailUri,
                        thumbnailUri.toString()
                    )
                )
                tileSegmentDuration += tile.duration
                // stop producing more thumbnails once duration has been reached
                if (tileSegmentDuration >= duration) {
                    // Example: with a 3x2 layout, a tile duration of 2, and a segment starting at
                    // 10 with duration 5, the third tile brings the offset to 6. The loop then
                    // returns three thumbnails, and the last one ends at 16.
                    return thumbnails
                }
            }
        }
    } else {
        // Without a tile grid, the whole image is used at the preferred resolution for the entire
        // segment.
        thumbnails.add(
            Thumbnail(
                startTime,
                startTime + duration,
                0,
                0,
                preferredImageStreamResolution.width,
                preferredImageStreamResolution.height,
                thumbnailUri,
                thumbnailUri.toString()
            )
        )
    }
    // This is also reached when every grid cell is used before the duration is covered.
    return thumbnails
}
