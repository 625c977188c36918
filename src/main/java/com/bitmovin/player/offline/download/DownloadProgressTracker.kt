/*
 * Keeps a set of download ids and reports their combined progress, as a percentage, to a listener
 * on the main thread. Callers register ids with addTask and removeTask. start sets running and
 * calls updateProgress, which moves onto a dedicated handler thread, computes a weighted average
 * from the download manager, posts it to the main handler and reschedules itself every
 * updateIntervalMs while running. The tracker is its own Runnable, so removeCallbacks(this)
 * cancels exactly its pending updates. releaseThread quits the worker looper, and updates posted
 * after that do not run.
 */
package com.bitmovin.player.offline.download

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import com.bitmovin.player.exoplayer.download.DownloadManagerWrapper
import com.bitmovin.player.util.helpers.ConversionUtils
import com.google.android.exoplayer2.offline.Download
import java.util.concurrent.CopyOnWriteArrayList

internal class DownloadProgressTracker(
    private val downloadManager: DownloadManagerWrapper,
    private var updateIntervalMs: Long
) : Runnable {
    var progressListener: ((Float) -> Unit)? = null

    /**
     * Ids stay unique because addTask checks contains first. The copy-on-write list lets
     * computeProgress iterate it while other threads add or remove ids.
     */
    private val taskIds: MutableList<String> = CopyOnWriteArrayList()

    private var running = false
    /**
     * The thread starts at construction, so its looper is available when progressHandler is built
     * two lines below.
     */
    private val progressThread: HandlerThread = createHandlerThread("ProgressHandlerThread").apply {
        start()
    }
    private val mainHandler: Handler = createHandler(Looper.getMainLooper())
    private val progressHandler = createHandler(progressThread.looper)

    @Synchronized
    fun addTask(taskId: String) {
        if (taskIds.contains(taskId)) return
        taskIds.add(taskId)
    }

    @Synchronized
    fun removeTask(taskId: String) {
        if (taskIds.contains(taskId)) {
            taskIds.remove(taskId)
        }
    }

    @Synchronized
    fun hasActiveDownloads(): Boolean {
        return downloadManager.currentDownloads
            .filter { taskIds.contains(it.request.id) }
            .any { it.state == Download.STATE_DOWNLOADING || it.state == Download.STATE_REMOVING }
    }

    @Synchronized
    fun hasTrackedTasks(): Boolean = taskIds.isNotEmpty()

    @Synchronized
    fun releaseThread() {
        progressThread.quit()
    }

    @Synchronized
    fun start() {
        running = true
        updateProgress()
    }

    @Synchronized
    fun stop() {
        running = false
        progressHandler.removeCallbacks(this)
    }

    @Synchronized
    fun updateProgress() {
        // A call from any other thread, including start on the main thread, re-posts this Runnable
        // so that computing and rescheduling always happen on progressThread.
        if (Looper.myLooper() != progressThread.looper) {
            progressHandler.post(this)
            return
        }

        val progress = computeProgress()
        postProgress(progress.toFloat())

        if (running) {
            // Removing first keeps a single update chain when updateProgress is called again while
            // a delayed run is still pending.
            progressHandler.removeCallbacks(this)
            progressHandler.postDelayed(this, updateIntervalMs)
        }
    }

    override fun run() = updateProgress()

    @Synchronized
    fun stopAndClear() {
        stop()
        taskIds.clear()
    }

    @Synchronized
    fun computeProgress(): Double {
        // Each download counted by the manager adds full progress
        var weight = downloadManager.downloadCount
        // Weighted average. Completed downloads of weight 2 plus one tracked video at 50% give weight
        // 2 + 10 = 12 and progress 200 + 500 = 700, so about 58.3.
        var progress = weight * 100.0

        // Add the weight of current downloads
        downloadManager.currentDownloads
            // We filter the downloads to only include those that are being tracked
            .filter { taskIds.contains(it.request.id) }
            .forEach { download ->
                weight += download.weight
                // percentDownloaded can be negative when the size is unknown, so it is clamped to
                // 0 and does not pull the average down.
                progress += download.percentDownloaded.coerceAtLeast(0f) * download.weight
            }

        // With no counted downloads and no tracked current ones the weight is 0, and 0.0 is
        // returned instead of dividing by zero.
        return if (weight != 0) progress / weight else 0.0
    }

    private fun postProgress(progress: Float) {
        ConversionUtils.runOnHandler(mainHandler) {
            progressListener?.invoke(progress)
        }
    }
}
