/*
 * Translates download-manager state codes into option entry states, builds download ids and
 * stream-key strings, and wraps a single state into a one-entry options object for content without
 * tracks. Every method is stateless.
 */
package com.bitmovin.player.offline.download

import android.os.Handler
import android.os.HandlerThread
import com.bitmovin.player.offline.OfflineContent
import com.bitmovin.player.offline.options.OfflineContentOptions
import com.bitmovin.player.offline.options.OfflineOptionEntryState
import com.bitmovin.player.offline.options.OfflineOptionsFactory
import com.bitmovin.player.offline.options.ThumbnailOfflineOptionEntry
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.StreamKey

/**
 * Maps the download manager's download states to option entry states, and names downloads.
 */
internal object DownloadStateMapper {
    /**
     * The handler runs on the given thread's looper, so the thread must already be started.
     */
    @JvmStatic
    fun createHandler(handlerThread: HandlerThread): Handler = Handler(handlerThread.looper)

    @JvmStatic
    fun toState(downloadState: Int): OfflineOptionEntryState = when (downloadState) {
        // Queued downloads count as downloading; any code not listed here, removing included, maps
        // to NOT_DOWNLOADED.
        Download.STATE_QUEUED, Download.STATE_DOWNLOADING -> OfflineOptionEntryState.DOWNLOADING
        Download.STATE_STOPPED -> OfflineOptionEntryState.SUSPENDED
        Download.STATE_COMPLETED -> OfflineOptionEntryState.DOWNLOADED
        Download.STATE_FAILED -> OfflineOptionEntryState.FAILED
        else -> OfflineOptionEntryState.NOT_DOWNLOADED
    }

    /** A removal keeps the current state until the removal is done. */
    @JvmStatic
    fun toState(current: OfflineOptionEntryState, downloadState: Int): OfflineOptionEntryState =
        if (downloadState == Download.STATE_REMOVING) current else toState(downloadState)

    /**
     * Puts the content id first; for example, content "c1" and base "v" give "c1-v", so the
     * downloads of different contents do not clash.
     */
    @JvmStatic
    fun createId(baseId: String, offlineContent: OfflineContent): String = "${offlineContent.contentID}-$baseId"

    /**
     * Joins the three indexes with dots; for example, StreamKey(0, 2, 1) gives "0.2.1".
     */
    @JvmStatic
    fun toIdString(streamKey: StreamKey): String = "${streamKey.periodIndex}.${streamKey.groupIndex}.${streamKey.trackIndex}"

    /** Content without tracks is one video entry under StreamKey(0, 0, 0). */
    @JvmStatic
    fun OfflineOptionEntryState.toContentOptions(thumbnail: ThumbnailOfflineOptionEntry?): OfflineContentOptions =
        OfflineOptionsFactory.createOfflineContentOptions(
            listOf(
                OfflineOptionsFactory.createVideoEntry(
                    "0", C.TRACK_TYPE_VIDEO, null, null, null, -1, -1, -1f, StreamKey(0, 0, 0), this,
                ),
            ),
            emptyList(),
            emptyList(),
            thumbnail,
        )
}
