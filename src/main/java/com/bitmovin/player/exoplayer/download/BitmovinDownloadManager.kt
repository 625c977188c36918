/*
 * Extends the engine's download manager over one cache with three additions: a paused flag, a
 * weighted count of completed downloads and activity notifications. A listener registered at
 * construction reacts to every download change or removal. It recomputes whether any current
 * download is in the downloading state and tells activity listeners only when that answer flips.
 * getDownloadCount reads the persisted download index rather than the current list, so completed
 * downloads, which leave the current list, still count.
 */
package com.bitmovin.player.exoplayer.download

import android.content.Context
import com.bitmovin.player.offline.download.weight
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.upstream.cache.Cache
import java.util.concurrent.CopyOnWriteArraySet

/**
 * A download manager over one content's cache that also tells whether any download is running.
 */
internal class BitmovinDownloadManager(context: Context, cache: Cache) :
    DownloadManager(context, cache), DownloadManagerWrapper {
    /**
     * A copy-on-write set, so listeners can be added or removed while updateActive iterates, and
     * adding the same listener twice registers it once.
     */
    private val activityListeners = CopyOnWriteArraySet<DownloadActivityListener>()
    /**
     * The state last reported to listeners, compared against in updateActive to suppress repeats.
     */
    private var active = false
    /**
     * Volatile so threads other than the one that paused see the flag; it is set before the super
     * call, so readers see paused as soon as pausing begins.
     */
    @Volatile
    var isPaused = false
        private set

    /**
     * Registered in init so that no download change after construction escapes the activity check.
     */
    init {
        addListener(object : Listener {
            override fun onDownloadChanged(downloadManager: DownloadManager, download: Download, finalException: Exception?) =
                updateActive()

            override fun onDownloadRemoved(downloadManager: DownloadManager, download: Download) = updateActive()
        })
    }

    /** Completed downloads, each counted with its progress weight, so progress keeps its scale when one completes. */
    override fun getDownloadCount(): Int {
        var count = 0
        // use closes the index cursor even when reading throws; an empty index makes moveToFirst
        // false and the count stays 0.
        downloadIndex.downloads.use {
            if (it.moveToFirst()) {
                do {
                    // Example: completed downloads of weight 3 and 1 plus one still downloading
                    // give a count of 4.
                    if (it.download.state == Download.STATE_COMPLETED) count += it.download.weight
                } while (it.moveToNext())
            }
        }
        return count
    }

    override fun pauseDownloads() {
        isPaused = true
        super.pauseDownloads()
    }

    override fun resumeDownloads() {
        isPaused = false
        super.resumeDownloads()
    }

    fun addActivityListener(listener: DownloadActivityListener) {
        activityListeners.add(listener)
    }

    fun removeActivityListener(listener: DownloadActivityListener) {
        activityListeners.remove(listener)
    }

    private fun updateActive() {
        // Example: one download queued and one downloading gives true; when the latter completes,
        // the next change gives false and onInactive goes out once.
        val nowActive = currentDownloads.any { it.state == Download.STATE_DOWNLOADING }
        if (nowActive == active) return
        active = nowActive
        activityListeners.forEach { if (nowActive) it.onActive() else it.onInactive() }
    }
}
