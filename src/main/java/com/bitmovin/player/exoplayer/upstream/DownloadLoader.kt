/*
 * Pairs a loader's data source with a listener for finished downloads. The listener is a fun
 * interface, so a Kotlin lambda can serve as HttpMetricsListener. Each call passes the loader that
 * finished along with its DownloadItem.
 */
package com.bitmovin.player.exoplayer.upstream

import com.bitmovin.player.config.network.HttpRequestType
import com.google.android.exoplayer2.upstream.DataSource

/**
 * Something that downloads through [dataSource] and reports each finished download.
 */
interface DownloadLoader {
    val dataSource: DataSource

    fun interface HttpMetricsListener {
        /**
         * The loader argument lets one listener serve several loaders and tell them apart.
         */
        fun onDownloadFinished(downloadLoader: DownloadLoader, downloadItem: DownloadItem)
    }
}

/**
 * One finished download: the key it would be cached under, the kind of request, its guessed MIME type, its size in
 * bytes, how long it took in seconds and when it started (epoch milliseconds).
 */
class DownloadItem(
    val id: String,
    val createdCacheKey: String,
    val requestType: HttpRequestType,
    val mediaType: String?,
    val bytes: Long,
    val duration: Double,
    val timestamp: Long,
)
