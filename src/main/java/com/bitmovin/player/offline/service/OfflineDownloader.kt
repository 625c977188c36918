/*
 * Drives one content's downloads. A download handler, made on first use, describes the tracks and
 * turns chosen options into requests and removals, which go to the content's shared download
 * manager. Handler events and user actions reach the listener through post on the main thread, and
 * release stops pending callbacks. getOptions and process poll until the handler is ready.
 */
package com.bitmovin.player.offline.service

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.bitmovin.player.DrmLicenseKeyExpiredException
import com.bitmovin.player.NoConnectionException
import com.bitmovin.player.api.event.data.ErrorEvent
import com.bitmovin.player.offline.DownloadHandlerFactory
import com.bitmovin.player.offline.OfflineContent
import com.bitmovin.player.offline.OfflineContentManagerCallback
import com.bitmovin.player.offline.OfflineContentManagerListener
import com.bitmovin.player.offline.OfflineSourceItem
import com.bitmovin.player.offline.download.DownloadHandler
import com.bitmovin.player.offline.download.DownloadListener
import com.bitmovin.player.offline.download.DownloadManagerProvider
import com.bitmovin.player.offline.getCacheDirectory
import com.bitmovin.player.offline.getTrackStateFilePath
import com.bitmovin.player.offline.options.OfflineContentOptions
import com.bitmovin.player.util.DispatcherProviders
import com.google.android.exoplayer2.util.Util
import java.io.File
import java.io.IOException
import java.util.concurrent.ExecutorService

/**
 * Downloads, suspends, resumes and deletes one content's tracks through its download handler and
 * the content's download manager, and reports to the listener on the main thread. The download
 * service is started with the downloads so they go on in the foreground.
 */
internal class OfflineDownloader(
    private val offlineContent: OfflineContent,
    private val listener: OfflineContentManagerListener,
    context: Context,
    private val downloadServiceClass: Class<out BitmovinDownloadService>,
    private val offlineStorage: OfflineStorage,
    private val callback: OfflineContentManagerCallback,
    private val sharedResources: ExecutorService,
    flags: Int,
) {
    private val context = context.applicationContext
    private val userAgent = Util.getUserAgent(context, "BitmovinPlayer")
    private val mainHandler = Handler(Looper.getMainLooper())
    private val sourceItem = offlineContent.sourceItem
    @Volatile
    private var released = false
    /**
     * Fetched on first use; the provider returns the same manager to every downloader of this
     * content folder.
     */
    private val downloadManager by lazy { DownloadManagerProvider.getDownloadManager(offlineContent, context, userAgent) }
    /**
     * Lazy because handlerListener is declared below and is still null while these properties are
     * initialized; by first use it is set.
     */
    private val downloadHandlerLazy = lazy {
        DownloadHandlerFactory.create(offlineContent, userAgent, context).apply { setListener(handlerListener) }
    }
    private val downloadHandler: DownloadHandler by downloadHandlerLazy

    private val handlerListener = object : DownloadListener {
        // Example: code 7 with args "a" and "b" gives "Offline download error 7 a, b"; with no
        // args, the trailing space is trimmed.
        override fun onError(failureCode: Int, vararg args: String?) = post {
            listener.onError(sourceItem, ErrorEvent(failureCode, "Offline download error $failureCode ${args.joinToString()}".trim()))
        }

        override fun onProgress(progress: Float) = post { listener.onProgress(sourceItem, progress) }

        override fun onFinished() = post {
            listener.onCompleted(sourceItem, downloadHandler.buildOfflineContentOptions())
            callback.onContentDownloaded()
        }

        override fun onCancelled() = Unit

        override fun onActive() = Unit

        override fun onInactive() = Unit
    }

    fun getOptions() = whenReady { listener.onOptionsAvailable(sourceItem, it.buildOfflineContentOptions()) }

    @Throws(NoConnectionException::class)
    fun process(offlineContentOptions: OfflineContentOptions) {
        offlineStorage.requireConnection()
        whenReady { handler ->
            handler.getDeletionIds(offlineContentOptions).forEach { downloadManager.removeDownload(it) }
            // Removals were queued first. The service starts only when at least one request was
            // added, so a pure deletion does not start it.
            val requests = handler.getDownloadRequests(offlineContentOptions)
            requests.forEach { downloadManager.addDownload(it) }
            if (requests.isNotEmpty()) startDownloadService()
        }
    }

    fun deleteAll() {
        // The manager is keyed by this content's cache folder, so its index lists this content's
        // downloads; use closes the cursor.
        downloadManager.downloadIndex.downloads.use {
            if (it.moveToFirst()) {
                do {
                    downloadManager.removeDownload(it.download.request.id)
                } while (it.moveToNext())
            }
        }
        // The track states are deleted too, and the callback releases the license when automatic
        // handling is on.
        File(getTrackStateFilePath(offlineContent)).delete()
        callback.onContentDeleted()
    }

    fun suspend() {
        // Pausing acts on the whole manager, so every track of this content stops, and the
        // listener is told whatever was running.
        downloadManager.pauseDownloads()
        post { listener.onSuspended(sourceItem) }
    }

    fun resume() {
        downloadManager.resumeDownloads()
        post { listener.onResumed(sourceItem) }
    }

    /** The stored copy; for protected content, with its license, which must not have expired. */
    @Throws(IOException::class, DrmLicenseKeyExpiredException::class)
    fun getOfflineSourceItem(): OfflineSourceItem {
        val license = offlineStorage.readLicense(offlineContent)
        // An expiry equal to now already counts as expired; a license without an expires line
        // makes expiryOf throw LicenseInformationException.
        if (license != null && LicenseManager.expiryOf(license) <= System.currentTimeMillis()) {
            throw DrmLicenseKeyExpiredException("The offline DRM license has expired")
        }
        return OfflineSourceItem.fromSourceItem(sourceItem, getCacheDirectory(offlineContent)).apply {
            drmId = license
            trackStateFile = File(getTrackStateFilePath(offlineContent))
        }
    }

    fun getUsedStorage(): Long = offlineContent.rootDirectory.walk().filter { it.isFile }.sumOf { it.length() }

    fun release() {
        released = true
        // Drops queued callbacks and readiness polls; the released flag catches posts made
        // afterwards from other threads.
        mainHandler.removeCallbacksAndMessages(null)
        // Only a handler that was made is released.
        if (downloadHandlerLazy.isInitialized()) downloadHandler.release()
    }

    /** Runs the action on the main thread once the handler is prepared; a failed preparation has been reported. */
    private fun whenReady(action: (DownloadHandler) -> Unit) {
        val handler = downloadHandler
        post {
            when {
                handler.isInitialized() -> action(handler)
                // Example: a handler that is ready after 120 ms is checked at about 0, 50, 100 and
                // 150 ms, and the action runs at the last check. A handler that is paused and not
                // initialized ends the polling, and the action is dropped.
                !handler.isPaused() -> mainHandler.postDelayed({ whenReady(action) }, READY_CHECK_INTERVAL_MS)
            }
        }
    }

    private fun startDownloadService() {
        val intent = DispatcherProviders.get().createIntent(context, downloadServiceClass)
            .putExtra(BitmovinDownloadService.EXTRA_FOREGROUND, true)
        // From API 26, Util.startForegroundService uses startForegroundService, which obliges the
        // service to call startForeground, hence the extra.
        Util.startForegroundService(context, intent)
    }

    private fun post(action: () -> Unit) {
        mainHandler.post { if (!released) action() }
    }

    private companion object {
        const val READY_CHECK_INTERVAL_MS = 50L
    }
}
