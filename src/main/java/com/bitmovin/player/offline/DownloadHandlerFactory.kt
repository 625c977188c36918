/*
 * Chooses a download handler for offline content by its source type and passes the matching MIME
 * type and engine content type to TrackDownloadHandler. Its key deserializer splits a key on dots
 * and drops non-numeric parts before counting. So "0.1.2" and "0.a.1.2" both give StreamKey(0, 1,
 * 2), while "0.1" gives null.
 */
package com.bitmovin.player.offline

import android.content.Context
import com.bitmovin.player.config.media.MediaSourceType
import com.bitmovin.player.offline.download.DownloadHandler
import com.bitmovin.player.offline.download.TrackDownloadHandler
import com.bitmovin.player.util.MimeType
import com.google.android.exoplayer2.offline.StreamKey

internal object DownloadHandlerFactory {
    /** Reads a "period.group.track" key. */
    @JvmField
    val GENERAL_TRACK_KEY_DESERIALIZER: Array<(String) -> Any?> = arrayOf({ key ->
        key.split('.').mapNotNull { it.toIntOrNull() }.takeIf { it.size == 3 }?.let { StreamKey(it[0], it[1], it[2]) }
    })

    /**
     * Any source type other than DASH, HLS or Smooth throws before a handler is built, so callers
     * get no handler for progressive sources.
     */
    @JvmStatic
    fun create(offlineContent: OfflineContent, userAgent: String, context: Context): DownloadHandler {
        // Content types as the engine numbers them: 0 DASH, 1 SmoothStreaming, 2 HLS.
        val (mimeType, contentType) = when (offlineContent.sourceItem.type) {
            MediaSourceType.DASH -> MimeType.Dash to 0
            MediaSourceType.HLS -> MimeType.Hls to 2
            MediaSourceType.SMOOTH -> MimeType.SmoothStreaming to 1
            else -> throw UnsupportedOperationException("Only DASH, HLS and Smooth sources can be downloaded")
        }
        return TrackDownloadHandler(offlineContent, userAgent, context, mimeType, contentType)
    }
}
