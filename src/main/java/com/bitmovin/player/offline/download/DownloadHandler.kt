/*
 * Describes what the downloader needs from a handler for one content type: its readiness, its
 * listener, the options it builds, and which downloads to add or remove for the chosen options.
 */
package com.bitmovin.player.offline.download

import com.bitmovin.player.offline.options.OfflineContentOptions
import com.google.android.exoplayer2.offline.DownloadRequest

internal interface DownloadHandler {
    fun isInitialized(): Boolean
    fun isPaused(): Boolean
    fun setListener(listener: DownloadListener?)
    fun release()
    fun getDownloadRequests(offlineContentOptions: OfflineContentOptions): List<DownloadRequest>
    fun getDeletionIds(offlineContentOptions: OfflineContentOptions): List<String>
    fun buildOfflineContentOptions(): OfflineContentOptions
}
