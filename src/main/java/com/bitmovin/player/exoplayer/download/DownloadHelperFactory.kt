/*
 * Wraps a URI and its MIME type in a media item and asks the engine's DownloadHelper for a helper
 * over it. The data source factory may be null and is passed on as is.
 */
package com.bitmovin.player.exoplayer.download

import android.content.Context
import android.net.Uri
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.offline.DownloadHelper
import com.google.android.exoplayer2.upstream.DataSource

internal object DownloadHelperFactory {
    /**
     * Lets Java callers call create on the object without going through INSTANCE.
     */
    @JvmStatic
    fun create(uri: Uri, mimeType: String, context: Context, dataSourceFactory: DataSource.Factory?): DownloadHelper =
        DownloadHelper.forMediaItem(
            context,
            MediaItem.Builder().setUri(uri).setMimeType(mimeType).build(),
            null,
            dataSourceFactory,
        )
}
