/*
 * Turns a DASH, HLS or Smooth Streaming source into per-track offline options, then turns the
 * options the caller picks into download requests and deletion ids. Per-track state lives in the
 * inherited optionStore, keyed by stream key. The download-changed and download-removed callbacks
 * update those states and send finished or cancelled notifications. Options read the track groups
 * of period 0 from the download helper, so the handler must be initialized before
 * buildOfflineContentOptions runs. release clears all stored states.
 */
package com.bitmovin.player.offline.download

import android.content.Context
import android.net.Uri
import com.bitmovin.player.config.media.MediaSourceType
import com.bitmovin.player.config.media.SourceItem
import com.bitmovin.player.exoplayer.download.DownloadHelperFactory
import com.bitmovin.player.offline.OfflineContent
import com.bitmovin.player.offline.OfflineOptionEntries
import com.bitmovin.player.offline.OfflineOptionKey
import com.bitmovin.player.offline.ThumbnailDataFactory
import com.bitmovin.player.offline.trackstate.TrackState
import com.bitmovin.player.offline.download.DownloadStateMapper.toContentOptions
import com.bitmovin.player.offline.download.StreamKeyUtils.getFilteredEntries
import com.bitmovin.player.offline.download.StreamKeyUtils.getStreamKey
import com.bitmovin.player.offline.download.StreamKeyUtils.getTrackType
import com.bitmovin.player.offline.download.StreamKeyUtils.logger
import com.bitmovin.player.offline.options.AudioOfflineOptionEntry
import com.bitmovin.player.offline.options.OfflineContentOptions
import com.bitmovin.player.offline.options.OfflineOptionEntryAction
import com.bitmovin.player.offline.options.OfflineOptionEntryState
import com.bitmovin.player.offline.options.OfflineOptionsFactory
import com.bitmovin.player.offline.options.TextOfflineOptionEntry
import com.bitmovin.player.offline.options.VideoOfflineOptionEntry
import com.bitmovin.player.util.MimeType
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadRequest
import com.google.android.exoplayer2.offline.StreamKey
import com.google.android.exoplayer2.source.TrackGroup
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.upstream.DataSource

internal class TrackDownloadHandler(
    offlineContent: OfflineContent,
    userAgent: String,
    context: Context,
    mimeType: MimeType,
    contentType: Int
) : BaseDownloadHandler(
    offlineContent,
    userAgent,
    context,
    contentType,
    mimeType.value
) {
    /**
     * Has no handler-specific setup. buildOfflineContentOptions still throws until isInitialized()
     * reports true.
     */
    override fun initialize() = Unit

    override fun buildOfflineContentOptions(): OfflineContentOptions {
        check(isInitialized()) { "DownloadHandler not prepared" }

        val thumbnailOption = thumbnailEntry
        // Only period 0 is inspected. If it has no track groups, the whole content is represented
        // by a single state stored under StreamKey(0, 0, 0), mapped together with the thumbnail
        // entry.
        val trackGroups = downloadHelper.getTrackGroups(0)
        if (trackGroups == TrackGroupArray.EMPTY) {
            val state = optionStore.getState(StreamKey(0, 0, 0))
            return state.toContentOptions(thumbnailOption)
        }
        val (videoOptions, audioOptions, textOptions) = collectOptionEntries(trackGroups, 0)
        return OfflineOptionsFactory.createOfflineContentOptions(
            videoOptions,
            audioOptions,
            textOptions,
            thumbnailOption
        )
    }

    override fun onContentDownloadRemoved(download: Download) {
        val request = download.request
        logger.debug("Download ${request.id} removed")
        // Base handling runs before the per-track states are updated below.
        super.onContentDownloadRemoved(download)
        // Adaptive downloads clear only the stream keys named in the request. A WebVTT download
        // resets the whole state. Any other mime type counts as no change, so nothing is notified.
        val contentChanged = when (request.mimeType) {
            MimeType.Dash.value,
            MimeType.Hls.value,
            MimeType.SmoothStreaming.value -> applyRemovedState(download)
            MimeType.Text.WebVtt.value -> resetState()
            else -> false
        }

        if (!contentChanged) return

        // If no tasks are tracked any more, the removal is reported as finished. While tasks
        // remain, it is reported as cancelled.
        if (!progressTracker.hasTrackedTasks()) {
            notifyDownloadFinished()
        } else {
            notifyDownloadCancelled()
        }
    }

    override fun release() {
        super.release()
        // Runs after the base release, so no per-track state survives the handler.
        optionStore.clear()
    }

    /**
     * Adds one id for each stream key whose entry is marked DELETE. The ids come from
     * getIdFromStreamKey, the same function that names download requests, so each deletion targets
     * the matching request.
     */
    override fun getDeletionIds(offlineContentOptions: OfflineContentOptions) =
        super.getDeletionIds(offlineContentOptions) + streamKeysForDelete(offlineContentOptions).map {
            getIdFromStreamKey(it)
        }

    /**
     * Each stream key marked DOWNLOAD becomes its own request with a single stream key, which lets
     * tracks be downloaded and removed one by one. All requests share the thumbnail data, which is
     * built once per call.
     */
    override fun getDownloadRequests(offlineContentOptions: OfflineContentOptions) = buildList {
        addAll(super.getDownloadRequests(offlineContentOptions))
        val streamKeys = streamKeysForDownload(offlineContentOptions)
        val data = ThumbnailDataFactory.create(offlineContent, contentType)
        streamKeys.forEach { streamKey ->
            add(
                DownloadRequest.Builder(getIdFromStreamKey(streamKey), sourceUri)
                    .setMimeType(downloadType)
                    .setStreamKeys(listOf(streamKey))
                    .setData(data)
                    .build()
            )
        }
    }

    override fun onContentDownloadChanged(download: Download) {
        super.onContentDownloadChanged(download)
        logger.debug("Download changed for ${download.request.id} to ${download.state}")
        // Adaptive types fold the download's state into each affected key. WebVTT delegates to
        // updateState. Unknown mime types report no change.
        val stateChanged = when (download.request.mimeType) {
            MimeType.Dash.value,
            MimeType.Hls.value,
            MimeType.SmoothStreaming.value -> applyChangedState(download)
            MimeType.Text.WebVtt.value -> updateState(download)
            else -> false
        }

        if (!stateChanged) return

        // Only a state change that did not end in STATE_COMPLETED sends a cancelled notification.
        // Completion itself sends nothing here.
        if (download.state != Download.STATE_COMPLETED) {
            notifyDownloadCancelled()
        }
    }

    override fun applyTrackStates(trackStates: Array<TrackState>) {
        // Track states that applyTrackState does not consume and whose key is a StreamKey are
        // mapped to option states and stored. Because associate is used, a duplicate key keeps the
        // last state in the array.
        trackStates
            .filterNotNull()
            .asSequence()
            .filterNot { applyTrackState(it) }
            .filter { it.key is StreamKey }
            .associate {
                val key = it.key as StreamKey
                key to DownloadStateMapper.toState(it.downloadState)
            }.forEach { (key, state) ->
                optionStore.setState(key, state)
            }
    }

    override fun createDownloadHelper(dataSourceFactory: DataSource.Factory?, context: Context) =
        DownloadHelperFactory.create(sourceUri, downloadType, context, dataSourceFactory)

    /**
     * Only DASH, HLS and Smooth Streaming items are accepted. Any other type, or a null item,
     * throws UnsupportedOperationException.
     */
    override fun createSourceUri(sourceItem: SourceItem) = when (sourceItem?.type) {
        MediaSourceType.DASH -> Uri.parse(sourceItem.dashSource.url)
        MediaSourceType.HLS -> Uri.parse(sourceItem.hlsSource.url)
        MediaSourceType.SMOOTH -> Uri.parse(sourceItem.smoothSource.url)
        else -> throw UnsupportedOperationException("Invalid source item: $sourceItem")
    }

    /**
     * Visits every track of every group in the period and keys it with createOptionKey. It then
     * reads the stored state for that key and sorts the track into video, audio or text entries by
     * track type. Tracks of any other type are dropped. It holds the handler's monitor, as
     * createOptionKey does.
     */
    @Synchronized
    private fun collectOptionEntries(trackGroups: TrackGroupArray, periodIndex: Int): Triple<
            MutableList<VideoOfflineOptionEntry>,
            MutableList<AudioOfflineOptionEntry>,
            MutableList<TextOfflineOptionEntry>
            > {
        val videoOptions = mutableListOf<VideoOfflineOptionEntry>()
        val audioOptions = mutableListOf<AudioOfflineOptionEntry>()
        val textOptions = mutableListOf<TextOfflineOptionEntry>()
        for (groupIndex in 0 until trackGroups.length) {
            val group = trackGroups[groupIndex]
            for (trackIndex in 0 until group.length) {
                val format = group.getFormat(trackIndex)
                val key = createOptionKey(periodIndex, trackIndex, groupIndex, group, format)
                val state = optionStore.getState(key)
                when (getTrackType(format)) {
                    C.TRACK_TYPE_AUDIO -> {
                        audioOptions.add(
                            OfflineOptionsFactory.createAudioEntry(
                                format.id,
                                format.bitrate,
                                format.codecs,
                                format.language,
                                format.sampleMimeType,
                                format.channelCount,
                                format.sampleRate,
                                key,
                                state
                            )
                        )
                    }
                    C.TRACK_TYPE_VIDEO -> {
                        videoOptions.add(
                            OfflineOptionsFactory.createVideoEntry(
                                format.id,
                                format.bitrate,
                                format.codecs,
                                format.language,
                                format.sampleMimeType,
                                format.width,
                                format.height,
                                format.frameRate,
                                key,
                                state
                            )
                        )
                    }
                    C.TRACK_TYPE_TEXT -> {
                        textOptions.add(
                            OfflineOptionsFactory.createTextEntry(
                                format.id,
                                format.bitrate,
                                format.codecs,
                                format.language,
                                format.sampleMimeType,
                                key,
                                state
                            )
                        )
                    }
                }
            }
        }
        return Triple(videoOptions, audioOptions, textOptions)
    }

    // Prefers the group and track indices of the helper's stream key when there is one.
    @Synchronized
    private fun createOptionKey(
        periodIndex: Int,
        trackIndex: Int,
        groupIndex: Int,
        group: TrackGroup,
        format: Format
    ): OfflineOptionKey {
        // Example: track 2 of group 1 whose helper stream key has groupIndex 3 and trackIndex 0
        // gets the key (0, 3, 0, type). With no stream key, the same track gets (0, 1, 2, type).
        val streamKey = getStreamKey(downloadHelper, periodIndex, group, trackIndex)
        val trackGroupIndex = streamKey?.groupIndex ?: groupIndex
        val streamTrackIndex = streamKey?.trackIndex ?: trackIndex
        val trackType = getTrackType(format)
        return OfflineOptionKey(periodIndex, trackGroupIndex, streamTrackIndex, trackType)
    }

    /**
     * Flattens all option entries and keeps the stream keys of the entries whose action matches,
     * DOWNLOAD here and DELETE below.
     */
    private fun streamKeysForDownload(offlineContentOptions: OfflineContentOptions) =
        getFilteredEntries(OfflineOptionEntries.flatten(offlineContentOptions), OfflineOptionEntryAction.DOWNLOAD)

    private fun streamKeysForDelete(offlineContentOptions: OfflineContentOptions) =
        getFilteredEntries(OfflineOptionEntries.flatten(offlineContentOptions), OfflineOptionEntryAction.DELETE)

    private fun applyChangedState(download: Download): Boolean {
        val request = download.request
        // A request without stream keys covers the whole content, so the keys of all freshly built
        // options are updated instead. This path throws if the handler is not initialized, because
        // buildOfflineContentOptions checks that.
        val streamKeys = request.streamKeys.ifEmpty {
            val options = buildOfflineContentOptions()
            OfflineOptionEntries.flatten(options).map { it.streamKey }
        }
        var contentChanged = false
        streamKeys.forEach {
            val previousState = optionStore.getState(it)
            // The new state is derived from the previous one plus the download state. Any key that
            // changes makes the result true, and every key is still written.
            val newState = DownloadStateMapper.toState(previousState, download.state)
            contentChanged = contentChanged || previousState != newState
            optionStore.setState(it, newState)
        }
        return contentChanged
    }

    private fun applyRemovedState(download: Download): Boolean {
        val streamKeys = download.request.streamKeys
        // No stream keys means the whole content was removed.
        if (streamKeys.isEmpty()) {
            // Drops every stored key and resets the handler-wide state to NOT_DOWNLOADED. This is
            // always reported as a change.
            optionStore.clear()
            state = OfflineOptionEntryState.NOT_DOWNLOADED
            return true
        }
        // This is computed before the writes below and is true only if some key was not already
        // NOT_DOWNLOADED. For example, keys in DOWNLOADED and NOT_DOWNLOADED give true, while two
        // keys in NOT_DOWNLOADED give false.
        val contentChanged = streamKeys
            .map { optionStore.getState(it) }
            .any { it != OfflineOptionEntryState.NOT_DOWNLOADED }
        streamKeys.forEach { streamKey ->
            optionStore.setState(streamKey, OfflineOptionEntryState.NOT_DOWNLOADED)
        }
        return contentChanged
    }
}
