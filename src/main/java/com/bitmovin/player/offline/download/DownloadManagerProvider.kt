/*
 * Caches one download manager per content cache folder, keyed by the folder's absolute path, and
 * lists every manager made so far for the download service. Both methods are synchronized, so two
 * callers never create two managers for one folder.
 */
package com.bitmovin.player.offline.download

import android.content.Context
import com.bitmovin.player.exoplayer.download.BitmovinDownloadManager
import com.bitmovin.player.offline.OfflineContent
import com.bitmovin.player.offline.OfflineSettings
import com.bitmovin.player.offline.getCacheDirectory

/**
 * One download manager per content folder, shared by the managers and the download service.
 */
internal object DownloadManagerProvider {
    private val managers = HashMap<String, BitmovinDownloadManager>()

    @JvmStatic
    @Synchronized
    fun getDownloadManager(offlineContent: OfflineContent, context: Context, userAgent: String): BitmovinDownloadManager {
        val directory = getCacheDirectory(offlineContent)
        return managers.getOrPut(directory.absolutePath) {
            // Uses the application context so a cached manager does not hold an activity; the
            // parallel-download limit is applied only here, at creation.
            BitmovinDownloadManager(context.applicationContext, OfflineCacheFactory.create(directory)).apply {
                setMaxParallelDownloads(OfflineSettings.getOfflineConfiguration().maxSimultaneousDownloads)
            }
        }
    }

    @JvmStatic
    @Synchronized
    fun getDownloadManagers(): List<BitmovinDownloadManager> = managers.values.toList()
}
