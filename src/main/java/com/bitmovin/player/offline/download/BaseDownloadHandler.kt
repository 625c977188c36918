/*
 * Drives the offline download of one piece of content and reports its progress, state and errors
 * to a single DownloadListener. Construction wires a cache-backed data source into a
 * DownloadHelper, registers listeners on the download manager and posts the helper's prepare. When
 * prepare succeeds, the saved track states are applied, the download index is replayed through the
 * handler used for live updates, and the handler is marked initialized. Callbacks from the manager
 * and the helper run under the read side of stateLock while release takes the write side, so every
 * callback after release returns at once. Subclasses supply the source URI, the helper,
 * track-state handling and initialization, and this base adds the optional thumbnail download and
 * deletion.
 */
package com.bitmovin.player.offline.download

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import com.bitmovin.player.config.media.SourceItem
import com.bitmovin.player.exoplayer.datasource.BitmovinDataSourceFactory
import com.bitmovin.player.exoplayer.download.BitmovinDownloadManager
import com.bitmovin.player.exoplayer.download.DownloadActivityListener
import com.bitmovin.player.offline.DownloadHandlerFactory
import com.bitmovin.player.offline.OfflineContent
import com.bitmovin.player.offline.ThumbnailDataFactory
import com.bitmovin.player.offline.getCacheDirectory
import com.bitmovin.player.offline.getTrackStateFilePath
import com.bitmovin.player.offline.options.OfflineContentOptions
import com.bitmovin.player.offline.options.OfflineOptionEntryAction
import com.bitmovin.player.offline.options.OfflineOptionEntryState
import com.bitmovin.player.offline.options.OfflineOptionsFactory
import com.bitmovin.player.offline.options.ThumbnailOfflineOptionEntry
import com.bitmovin.player.offline.trackstate.DownloadedTrackState
import com.bitmovin.player.offline.trackstate.TrackState
import com.bitmovin.player.offline.trackstate.TrackStateFile
import com.bitmovin.player.offline.trackstate.TrackStateFileFactory
import com.bitmovin.player.util.MimeType
import com.bitmovin.player.util.helpers.ConversionUtils
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadHelper
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.offline.DownloadRequest
import com.google.android.exoplayer2.offline.StreamKey
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory
import java.io.IOException
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.write

internal abstract class BaseDownloadHandler(
    protected val offlineContent: OfflineContent,
    userAgent: String,
    context: Context,
    protected val contentType: Int,
    val downloadType: String,
) : DownloadHandler {
    private val httpDataSourceFactory = BitmovinDataSourceFactory(context, userAgent, null)
    /**
     * Serves data from the cache in this content's cache directory and fetches misses through the
     * HTTP factory; this is the factory handed to the download helper.
     */
    private val cacheDataSourceFactory: DataSource.Factory = CacheDataSourceFactory(
        OfflineCacheFactory.create(getCacheDirectory(offlineContent)),
        this.httpDataSourceFactory,
    )

    /**
     * createSourceUri and createDownloadHelper run from these base initializers, before the
     * subclass's own properties are set, so their overrides must not read those properties.
     */
    val sourceUri: Uri = this.createSourceUri(offlineContent.sourceItem)

    protected val downloadHelper: DownloadHelper = this.createDownloadHelper(cacheDataSourceFactory, context)
    private val trackStateFile: TrackStateFile = TrackStateFileFactory.create(getTrackStateFilePath(offlineContent))

    // Locks for thread safety
    private val stateLock = ReentrantReadWriteLock()

    /**
     * One state shared by the main content and its thumbnail entry; in this class it changes only
     * through applyTrackState, resetState and updateState.
     */
    protected var state: OfflineOptionEntryState = OfflineOptionEntryState.NOT_DOWNLOADED
    /**
     * The store is created on first use. release clears it, but the same instance stays in place.
     * It is a base field because the prepared callbacks, which read it, can come before the
     * subclass properties are set.
     */
    val optionStore by lazy { OfflineOptionStore() }
    private val downloadManager: BitmovinDownloadManager = DownloadManagerProvider.getDownloadManager(offlineContent, context, userAgent)
    protected val progressTracker: DownloadProgressTracker = createProgressTracker(this.downloadManager, 1000L)
    private val ioThread = HandlerThread("trackStateIOHandler")
    private var listener: DownloadListener? = null
    /**
     * initialized and paused are set only by the prepare callbacks; released is set under the
     * write lock and turns every later callback into a no-op.
     */
    private var initialized = false
    private var paused = false
    /**
     * Remembers the last reported activity so that onActive and onInactive reach the listener only
     * when it changes.
     */
    private var active = false
    protected var released = false
    /**
     * Built anew on each read from the current state, so the thumbnail always reports the same
     * state as the main content; null when the source item has no thumbnail track.
     */
    val thumbnailEntry: ThumbnailOfflineOptionEntry?
        get() {
            return offlineContent.sourceItem.thumbnailTrack?.let { OfflineOptionsFactory.createThumbnailEntry(it.id, state) }
        }
    private val activityListener = object : DownloadActivityListener {
        override fun onActive() {
            notifyActive()
        }

        override fun onInactive() {
            notifyInactive()
        }
    }

    private val handler: Handler

    private val downloadListener = object : DownloadManager.Listener {
        override fun onDownloadChanged(
            downloadManager: DownloadManager,
            download: Download,
            finalException: Exception?,
        ) {
            handleDownloadChanged(download)
        }

        override fun onDownloadRemoved(downloadManager: DownloadManager, download: Download) {
            handleDownloadRemoved(download)
        }

        override fun onInitialized(downloadManager: DownloadManager) {
            handleInitialized()
        }
    }

    private val prepareCallback = object : DownloadHelper.Callback {
        override fun onPrepareError(helper: DownloadHelper, e: IOException) {
            handlePrepareError()
        }

        override fun onPrepared(helper: DownloadHelper) {
            handlePrepared()
        }
    }

    init {
        // The I/O thread is started before the handler is created from it and before prepare is
        // posted through that handler.
        ioThread.start()
        handler = DownloadStateMapper.createHandler(ioThread)
        downloadManager.addActivityListener(activityListener)
        downloadManager.addListener(this.downloadListener)
        // A report of 100 while any tracked download is still active only updates progress; the
        // finish waits for a report with no active download left.
        progressTracker.progressListener = { progress ->
            notifyProgress(progress)
            // Finished is reported at 100 once no download is still running, then the tracker is
            // stopped and cleared, so updates of 100 still queued behind it report nothing more.
            if (progress >= 100f && progressTracker.hasTrackedTasks() && !progressTracker.hasActiveDownloads()) {
                notifyDownloadFinished()
                progressTracker.stopAndClear()
            }
        }
        // Prepare is started through the handler instead of on the constructing thread, and its
        // outcome arrives through prepareCallback.
        handler.post { downloadHelper.prepare(prepareCallback) }
        // initialize is abstract and runs last, after every base field, including the listeners,
        // has been set.
        initialize()
    }

    override fun isInitialized(): Boolean = initialized

    override fun isPaused(): Boolean = paused

    /**
     * If the track state file cannot be loaded, error 4001 is reported with its path and the state
     * is left as it is; preparation still goes on to replay the downloads.
     */
    private fun loadTrackStates() {
        val result: Array<TrackState> = try {
            trackStateFile.load(*DownloadHandlerFactory.GENERAL_TRACK_KEY_DESERIALIZER)
        } catch (e: IOException) {
            notifyError(4001, trackStateFile.getFile().absolutePath)
            return
        }
        applyTrackStates(result)
    }

    /**
     * Feeds each stored download through the live change listener, so the progress tracker and the
     * state are rebuilt from the index as if those updates had just arrived; use closes the
     * cursor, and a failure to read the index is only printed.
     */
    private fun loadDownloads() {
        try {
            downloadManager.downloadIndex.downloads.use {
                if (it.moveToFirst()) {
                    do {
                        downloadListener.onDownloadChanged(downloadManager, it.download, null)
                    } while (it.moveToNext())
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * The refresh is skipped while computed progress is zero, so content with nothing downloaded
     * reports no progress.
     */
    private fun scheduleProgressCheck() {
        handler.post {
            if (progressTracker.computeProgress() > 0.0) {
                refreshProgress()
            }
        }
    }

    /**
     * Saved track states are applied before the index replay, so the updateState calls made during
     * the replay start from the state those track states set.
     */
    private fun handlePrepared() {
        stateLock.read {
            if (released) return
            onReady()
            loadTrackStates()
            loadDownloads()
            initialized = true
            paused = false

            // The manager and the helper can become ready in either order: the progress check runs
            // here if the manager was first, and from handleInitialized if the helper was first.
            if (downloadManager.isInitialized) {
                scheduleProgressCheck()
            }
        }
    }

    /**
     * After a failed prepare the handler stays uninitialized and paused, and error 1020 is
     * reported.
     */
    private fun handlePrepareError() {
        stateLock.read {
            if (released) return
            initialized = false
            paused = true
            notifyError(1020)
        }
    }

    private fun handleInitialized() {
        stateLock.read {
            if (released) return
            if (isInitialized()) {
                scheduleProgressCheck()
            }
        }
    }

    override fun setListener(listener: DownloadListener?) {
        this.listener = listener
    }

    /**
     * A second call returns at once; taking the write lock waits for callbacks already running
     * under the read lock. Clearing the handler's queue also drops a prepare or progress check
     * that has not yet run, before the I/O thread is quit.
     */
    override fun release() {
        stateLock.write {
            if (released) return

            released = true
            listener = null
            downloadManager.removeListener(downloadListener)
            downloadManager.removeActivityListener(activityListener)
            progressTracker.run {
                this.progressListener = null
                this.stopAndClear()
                this.releaseThread()
            }
            handler.removeCallbacksAndMessages(null)
            ioThread.quit()
        }
    }

    /**
     * Only the main source download, or a WebVTT download whose URI matches the thumbnail track
     * URL according to areSameUrl, reaches onContentDownloadChanged; every other download is
     * ignored.
     */
    private fun handleDownloadChanged(download: Download) {
        stateLock.read {
            if (released) return
            when {
                // the download is downloading the main source content
                (download.request.uri == sourceUri) -> this.onContentDownloadChanged(download)
                // the download might be downloading a thumbnail
                (download.request.mimeType == MimeType.Text.WebVtt.value &&
                    offlineContent.sourceItem.thumbnailTrack?.let {
                        ConversionUtils.areSameUrl(it.url, download.request.uri.toString())
                    } == true) -> this.onContentDownloadChanged(download)

                else -> return
            }
        }
    }

    /**
     * Uses the same matching as handleDownloadChanged.
     */
    private fun handleDownloadRemoved(download: Download) {
        stateLock.read {
            if (released) return
            when {
                // the download is downloading the main source content
                (download.request.uri == sourceUri) -> onContentDownloadRemoved(download)
                // the download might be downloading a thumbnail
                (download.request.mimeType == MimeType.Text.WebVtt.value &&
                    offlineContent.sourceItem.thumbnailTrack?.let {
                        ConversionUtils.areSameUrl(it.url, download.request.uri.toString())
                    } == true) -> this.onContentDownloadRemoved(download)

                else -> return
            }
        }
    }

    /**
     * Only track data of type DownloadedTrackState sets the state; the result says whether it was
     * applied, not whether the state changed.
     */
    protected fun applyTrackState(trackState: TrackState): Boolean {
        if (trackState.data is DownloadedTrackState) {
            state = DownloadStateMapper.toState(trackState.downloadState)
            return true
        }
        return false
    }

    // Resets the state to NOT_DOWNLOADED and reports whether it changed
    protected fun resetState(): Boolean {
        val previousState = state
        state = OfflineOptionEntryState.NOT_DOWNLOADED
        return previousState != state
    }

    /**
     * The new state is mapped from both the current state and the download's state, and true is
     * returned only when it differs from before.
     */
    protected fun updateState(download: Download): Boolean {
        val previousState = state
        state = DownloadStateMapper.toState(state, download.state)
        return previousState != state
    }

    open fun refreshProgress() {
        progressTracker.updateProgress()
    }

    protected fun notifyError(failureCode: Int, vararg args: String?) {
        listener?.let {
            it.onError(failureCode, *args)
        }
    }

    protected fun notifyProgress(progress: Float) {
        listener?.let {
            it.onProgress(progress)
        }
    }

    protected fun notifyDownloadFinished() {
        listener?.let {
            it.onFinished()
        }
    }

    protected fun notifyDownloadCancelled() {
        listener?.let {
            it.onCancelled()
        }
    }

    protected fun notifyInactive() {
        if (!active) return
        active = false

        listener?.let {
            it.onInactive()
        }
    }

    protected fun notifyActive() {
        if (active) return
        active = true

        listener?.let {
            it.onActive()
        }
    }

    /**
     * Only the thumbnail request is built here: one WebVTT request with the thumb id when both a
     * thumbnail track and a DOWNLOAD action exist, otherwise an empty list.
     */
    override fun getDownloadRequests(offlineContentOptions: OfflineContentOptions): List<DownloadRequest> {
        val thumbnailTrack = offlineContent.sourceItem.thumbnailTrack
        val thumbnailOption = offlineContentOptions.thumbnailOption
        return if (thumbnailOption != null && thumbnailTrack != null) {
            val data = ThumbnailDataFactory.create(offlineContent, contentType)

            return when (thumbnailOption.action) {
                OfflineOptionEntryAction.DOWNLOAD -> listOf<DownloadRequest>(
                    DownloadRequest.Builder(getDownloadId("thumb"), Uri.parse(thumbnailTrack.url))
                        .setMimeType(MimeType.Text.WebVtt.value)
                        .setData(data)
                        .build(),
                )

                else -> listOf<DownloadRequest>()
            }
        } else {
            listOf<DownloadRequest>()
        }
    }

    /**
     * Yields the same thumb id that getDownloadRequests assigns, but only for a DELETE action, so
     * a deletion targets the request built there.
     */
    override fun getDeletionIds(offlineContentOptions: OfflineContentOptions): List<String> {
        val thumbnailTrack = offlineContent.sourceItem.thumbnailTrack
        val thumbnailOption = offlineContentOptions.thumbnailOption
        return if (thumbnailOption != null && thumbnailTrack != null) {
            return when (thumbnailOption.action) {
                OfflineOptionEntryAction.DELETE -> listOf(getDownloadId("thumb"))
                else -> listOf<String>()
            }
        } else {
            listOf<String>()
        }
    }

    protected abstract fun createSourceUri(sourceItem: SourceItem): Uri
    protected abstract fun createDownloadHelper(
        dataSourceFactory: DataSource.Factory?,
        context: Context,
    ): DownloadHelper

    protected abstract fun applyTrackStates(trackState: Array<TrackState>)
    protected abstract fun initialize()
    protected open fun onReady() {
    }

    /**
     * The tracker stops once the removed task leaves no active download.
     */
    protected open fun onContentDownloadRemoved(download: Download) {
        progressTracker.removeTask(download.request.id)
        if (!progressTracker.hasActiveDownloads()) {
            progressTracker.stop()
        }
    }

    /**
     * Queued, downloading and removing downloads are tracked, and a failure maps reason 1001 to
     * error 2201 and any other reason to 2202; any other state goes straight on to the start or
     * stop below.
     */
    protected open fun onContentDownloadChanged(download: Download) {
        when (download.state) {
            Download.STATE_QUEUED, Download.STATE_DOWNLOADING, Download.STATE_REMOVING -> progressTracker.addTask(download.request.id)
            Download.STATE_FAILED -> notifyError(
                when (download.failureReason) {
                    1001 -> 2201
                    else -> 2202
                },
            )
        }
        // With nothing active, the tracker stops and is updated once more, so progress is still
        // computed after the last change.
        if (progressTracker.hasActiveDownloads()) {
            progressTracker.start()
        } else {
            progressTracker.stop()
            progressTracker.updateProgress()
        }
    }

    private fun getDownloadId(baseId: String): String {
        return DownloadStateMapper.createId(baseId, offlineContent)
    }

    /**
     * Stream-key ids follow the same scheme as the thumb id, with the stream key turned into the
     * base id.
     */
    protected fun getIdFromStreamKey(streamKey: StreamKey): String {
        return getDownloadId(DownloadStateMapper.toIdString(streamKey))
    }
}
