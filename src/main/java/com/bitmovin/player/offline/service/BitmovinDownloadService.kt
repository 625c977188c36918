/*
 * Runs as a started service that watches every download manager the provider has made and turns
 * each download into an id and an entry state. While in the foreground, it shows a notification
 * that counts the active downloads. onStartCommand attaches the listener to managers not yet
 * watched, can reapply the parallel-download limit, and enters the foreground when asked. Each
 * later download change calls the subclass hook and refreshes the notification.
 */
package com.bitmovin.player.offline.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.bitmovin.player.exoplayer.download.BitmovinDownloadManager
import com.bitmovin.player.offline.OfflineSettings
import com.bitmovin.player.offline.download.DownloadManagerProvider
import com.bitmovin.player.offline.download.DownloadStateMapper
import com.bitmovin.player.offline.options.OfflineOptionEntryState
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.scheduler.Requirements

/**
 * The service that keeps offline downloads running in the foreground, with a notification of
 * their progress. Apps may subclass it and select the subclass through
 * OfflineContentManager.setDownloadServiceClass.
 */
public open class BitmovinDownloadService : Service() {
    /**
     * A set, so each manager gets the listener once, however often the service is started.
     */
    private val managers = HashSet<DownloadManager>()
    private val downloadListener = object : DownloadManager.Listener {
        override fun onDownloadChanged(downloadManager: DownloadManager, download: Download, finalException: Exception?) {
            // The hook sees the new state first; the notification is then rebuilt from the current
            // downloads of all managers.
            onTaskStateChanged(toDownloadState(downloadManager, download))
            updateNotification()
        }

        override fun onDownloadRemoved(downloadManager: DownloadManager, download: Download) = updateNotification()
    }
    /**
     * True only after a start asked for the foreground; it keeps notification updates from running
     * before that or after stop.
     */
    private var foreground = false

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        DownloadManagerProvider.getDownloadManagers().forEach {
            if (managers.add(it)) it.addListener(downloadListener)
            // The provider sets the limit only when it creates a manager, so this action is how a
            // changed configuration reaches existing managers.
            if (intent?.action == ACTION_RELOAD_CONFIGURATION) {
                it.setMaxParallelDownloads(OfflineSettings.getOfflineConfiguration().maxSimultaneousDownloads)
            }
        }
        if (intent?.getBooleanExtra(EXTRA_FOREGROUND, false) == true) {
            foreground = true
            // A service started through startForegroundService must call startForeground soon
            // afterwards, which is why OfflineDownloader sets this extra.
            startForeground(NOTIFICATION_ID, getForegroundNotification(downloadStates()))
        }
        // START_STICKY asks the system to restart the service after it is killed. Such a restart
        // may carry a null intent, which the checks above treat as no action and no foreground.
        return START_STICKY
    }

    override fun onDestroy() {
        managers.forEach { it.removeListener(downloadListener) }
        managers.clear()
        super.onDestroy()
    }

    protected open fun getForegroundNotification(downloadStates: Array<BitmovinDownloadState>): Notification {
        if (Build.VERSION.SDK_INT >= 26) {
            getSystemService(NotificationManager::class.java).createNotificationChannel(
                NotificationChannel(CHANNEL_ID, "Downloads", NotificationManager.IMPORTANCE_LOW),
            )
        }
        // Example: three downloads, two DOWNLOADING and one DOWNLOADED, give the title
        // "Downloading 2" and an ongoing notification. With none downloading, the title is
        // "Downloads".
        val downloading = downloadStates.count { it.state == OfflineOptionEntryState.DOWNLOADING }
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_sys_download)
            .setContentTitle(if (downloading > 0) "Downloading $downloading" else "Downloads")
            .setOngoing(downloading > 0)
            .build()
    }

    protected open fun onTaskStateChanged(downloadState: BitmovinDownloadState) {
    }

    public fun stop() {
        // Cleared first, so a download change that arrives now no longer reposts the notification.
        foreground = false
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }

    private fun updateNotification() {
        if (!foreground) return
        val notification = getForegroundNotification(downloadStates())
        if (foreground) getSystemService(NotificationManager::class.java).notify(NOTIFICATION_ID, notification)
    }

    private fun downloadStates(): Array<BitmovinDownloadState> =
        managers.flatMap { manager -> manager.currentDownloads.map { toDownloadState(manager, it) } }.toTypedArray()

    private fun toDownloadState(manager: DownloadManager, download: Download): BitmovinDownloadState {
        // A paused manager's downloads that are neither completed nor failed report SUSPENDED; for
        // example, a queued one becomes SUSPENDED, while a completed one stays DOWNLOADED.
        val suspended = (manager as? BitmovinDownloadManager)?.isPaused == true
        val state = if (suspended && !download.isTerminalState) {
            OfflineOptionEntryState.SUSPENDED
        } else {
            DownloadStateMapper.toState(download.state)
        }
        return BitmovinDownloadState(download.request.id, state)
    }

    public companion object {
        @JvmField
        public val DEFAULT_REQUIREMENTS: Requirements = Requirements(Requirements.NETWORK)
        internal const val ACTION_RELOAD_CONFIGURATION = "com.bitmovin.player.downloadService.action.RELOAD_CONFIGURATION"
        internal const val EXTRA_FOREGROUND = "foreground"
        private const val CHANNEL_ID = "bitmovin_offline"
        /**
         * Fixed, so every update replaces the one notification instead of adding another.
         */
        private const val NOTIFICATION_ID = 0x0ff1
    }
}
