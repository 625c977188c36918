/*
 * Helper functions over ExoPlayer download types: one works out a format's track type, one finds
 * the stream key of a single track in a DownloadHelper, and one collects the stream keys of option
 * entries that carry a given action. The stream key is found by making that track the helper's
 * only selection for its period and reading the keys of the resulting download request, so the
 * lookup changes the helper's selections. The public members only forward to the private ones.
 */
package com.bitmovin.player.offline.download

import com.bitmovin.player.offline.options.OfflineOptionEntry
import com.bitmovin.player.offline.options.OfflineOptionEntryAction
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.offline.DownloadHelper
import com.google.android.exoplayer2.offline.StreamKey
import com.google.android.exoplayer2.source.TrackGroup
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.util.MimeTypes
import org.slf4j.Logger
import org.slf4j.LoggerFactory

internal object StreamKeyUtils {
    @JvmStatic
    val logger: Logger = LoggerFactory.getLogger(TrackDownloadHandler::class.java)

    @JvmStatic
    fun getStreamKey(downloadHelper: DownloadHelper, periodIndex: Int, trackGroup: TrackGroup, trackIndex: Int): StreamKey? {
        return findStreamKey(downloadHelper, periodIndex, trackGroup, trackIndex)
    }

    @JvmStatic
    fun getTrackType(format: Format): Int {
        return resolveTrackType(format)
    }

    @JvmStatic
    fun getFilteredEntries(offlineOptions: List<OfflineOptionEntry>, action: OfflineOptionEntryAction): List<StreamKey> {
        return filterAndConvertEntries(offlineOptions, action)
    }

    /**
     * A known sample MIME type decides alone, even when it maps to an unknown type; without one, a
     * format with both width and height set counts as video, so 1280x720 is video while a
     * width-only format is unknown.
     */
    private fun resolveTrackType(format: Format): Int {
        return format.sampleMimeType?.let { MimeTypes.getTrackType(it) } ?: run {
            if (format.width != Format.NO_VALUE && format.height != Format.NO_VALUE) {
                C.TRACK_TYPE_VIDEO
            } else {
                C.TRACK_TYPE_UNKNOWN
            }
        }
    }

    /**
     * The first renderer whose track groups contain trackGroup is used, and its result is returned
     * even if null; the warning is logged only when no renderer has the group. Clearing drops any
     * earlier selection for this period on the helper.
     */
    private fun findStreamKey(downloadHelper: DownloadHelper, periodIndex: Int, trackGroup: TrackGroup, trackIndex: Int): StreamKey? {
        val rendererCount = downloadHelper.getMappedTrackInfo(periodIndex).rendererCount
        if (rendererCount > 0) {
            for (rendererIndex in 0 until rendererCount) {
                val trackGroupIndex = downloadHelper.getMappedTrackInfo(periodIndex).getTrackGroups(rendererIndex).indexOf(trackGroup)
                if (trackGroupIndex != -1) {
                    // Select only this track so the resulting download request's stream keys describe it
                    downloadHelper.clearTrackSelections(periodIndex)
                    downloadHelper.addTrackSelectionForSingleRenderer(
                        periodIndex,
                        rendererIndex,
                        DefaultTrackSelector.Parameters.DEFAULT_WITHOUT_CONTEXT,
                        listOf(DefaultTrackSelector.SelectionOverride(trackGroupIndex, trackIndex)),
                    )

                    // Of the request's keys, the first one in the same period is taken.
                    return downloadHelper.getDownloadRequest(null).streamKeys.firstOrNull { stream ->
                        stream.periodIndex == periodIndex
                    }
                }
            }
        }
        logger.warn("Unable to retrieve valid stream key for ${trackGroup.getFormat(trackIndex)}.")
        return null
    }

    /**
     * Entries whose action is null never match, and the stream keys keep the order of the entries.
     */
    private fun filterAndConvertEntries(offlineOptions: List<OfflineOptionEntry>, action: OfflineOptionEntryAction): List<StreamKey> {
        return offlineOptions.filter {
            it.action?.equals(action) ?: false
        }.map { it.streamKey }.toMutableList()
    }
}
