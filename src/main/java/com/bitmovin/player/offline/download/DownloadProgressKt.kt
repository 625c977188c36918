/*
 * Supplies the weight each download carries in the overall progress average, plus small factory
 * functions through which the tracker, its handler thread and its handlers are created.
 */
package com.bitmovin.player.offline.download

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import com.bitmovin.player.exoplayer.download.DownloadManagerWrapper
import com.bitmovin.player.offline.OfflineOptionKey
import com.bitmovin.player.util.MimeType
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.offline.Download

// Relative weight of a download when averaging the overall progress
internal val Download.weight: Int
    get() {
        // A WebVTT request weighs 1, like a text track, even when it has no stream key.
        if (request.mimeType == MimeType.Text.WebVtt.value) return 1

        // Only a first stream key that is an OfflineOptionKey decides the weight. An unknown track
        // type, a key of another class or an empty key list all fall back to 5.
        return when ((request.streamKeys.firstOrNull() as? OfflineOptionKey)?.type) {
            C.TRACK_TYPE_VIDEO -> 10
            C.TRACK_TYPE_AUDIO -> 4
            C.TRACK_TYPE_TEXT -> 1
            else -> null
        } ?: 5
    }

internal fun createProgressTracker(downloadManager: DownloadManagerWrapper, updateIntervalMs: Long): DownloadProgressTracker {
    return DownloadProgressTracker(downloadManager, updateIntervalMs)
}

internal fun createHandlerThread(name: String): HandlerThread {
    return HandlerThread(name)
}

internal fun createHandler(looper: Looper): Handler {
    return Handler(looper)
}
