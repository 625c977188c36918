/*
 * Chooses a thumbnail source for the current player source and loads its parsed tracks into the
 * thumbnail controller. A WebVTT track URL that comes with the source, seen through
 * SourceLoadEvent, is loaded directly. Without one, each timeline change that brings a new HLS
 * manifest has its master playlist's image-stream tags parsed into an IMP track. Every load
 * cancels the previous load job and clears the controller before parsing on the manager's own
 * scope, and unloading does the same without reloading. getThumbnail answers from the controller
 * using the device resolution; stop removes the listeners and cancels the pending load.
 */
package com.bitmovin.player.thumbnail

import com.bitmovin.player.api.event.data.SourceLoadEvent
import com.bitmovin.player.api.event.data.SourceUnloadedEvent
import com.bitmovin.player.config.Thumbnail
import com.bitmovin.player.exoplayer.ExoPlayerAdapter
import com.bitmovin.player.core.PlayerComponent
import com.bitmovin.player.services.deficiency.DeficiencyService
import com.bitmovin.player.events.bus.EventEmitter
import com.bitmovin.player.hls.image.ImageStreamResult
import com.bitmovin.player.services.thumbnail.imp.ImpThumbnailParser
import com.bitmovin.player.hls.image.parseImageStreamInfo
import com.bitmovin.player.services.thumbnail.webvtt.WebVttThumbnailTrackParser
import com.bitmovin.player.util.DeviceInformationProvider
import com.bitmovin.player.util.ScopeProvider
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.hls.HlsManifest
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.slf4j.LoggerFactory

internal class ThumbnailManager(
    dispatcher: ScopeProvider,
    private val deficiencyService: DeficiencyService,
    private val eventEmitter: EventEmitter,
    private val thumbnailController: ThumbnailController,
    private val webVttThumbnailTrackParser: WebVttThumbnailTrackParser,
    private val impThumbnailParser: ImpThumbnailParser,
    private val deviceInformationProvider: DeviceInformationProvider,
    private val exoPlayerAdapter: ExoPlayerAdapter,
) : PlayerComponent(), ThumbnailProvider {

    private val scope = dispatcher.createScope()

    /**
     * Holds only the job launched by loadTrack, so a newer load or an unload can cancel it.
     */
    private var loadJob: Job? = null
    /**
     * Holds the last manifest seen, so timeline changes that keep an equal manifest are ignored.
     */
    private var manifest: HlsManifest? = null
    /**
     * True when the loaded source gave a thumbnail track with a URL; this blocks manifest image
     * streams in onTimelineChanged.
     */
    private var hasThumbnailUrl = false

    private val listener = object : Player.EventListener {

        override fun onTimelineChanged(timeline: Timeline, reason: Int) {
            // A non-HLS manifest casts to null; if an HLS manifest was stored before, null differs
            // from it, so the field is reset and nothing is parsed.
            val newManifest = exoPlayerAdapter.manifest as? HlsManifest

            // A thumbnail track given with the source takes precedence over manifest image streams
            if (newManifest == manifest || hasThumbnailUrl) {
                return
            }

            manifest = newManifest
            manifest?.let { parseManifest(it) }
        }
    }

    override fun start() {
        super.start()
        eventEmitter.addTypedListener(SourceUnloadedEvent::class, this::onSourceUnloaded)
        eventEmitter.addTypedListener(SourceLoadEvent::class, this::onSourceLoad)
        exoPlayerAdapter.addEventListener(listener)
    }

    override fun stop() {
        eventEmitter.removeGlobalListener(this::onSourceLoad)
        eventEmitter.removeGlobalListener(this::onSourceUnloaded)
        exoPlayerAdapter.removeEventListener(listener)
        cancelLoadJob()
        super.stop()
    }

    override fun isStarted() = isRunning()

    override fun getThumbnail(time: Double): Thumbnail? {
        return thumbnailController.getThumbnailAt(time, deviceInformationProvider.resolution)
    }

    private fun parseManifest(manifest: HlsManifest) {
        scope.launch {
            // Only master-playlist tags with the image-stream prefix are kept.
            val imageStreamTags = manifest.masterPlaylist.tags.filter {
                it.startsWith("#EXT-X-IMAGE-STREAM-INF")
            }

            val thumbnails = imageStreamTags.mapNotNull {
                // Failed tags are reported and dropped, so with three tags and one failure the
                // track gets two entries.
                when (val result = parseImageStreamInfo(it)) {
                    is ImageStreamResult.ImpTagThumbnail -> result.streamInfo
                    is ImageStreamResult.Failure -> {
                        deficiencyService.report(result.warning)
                        null
                    }
                }
            }

            val baseUrl = manifest.masterPlaylist.baseUri
            val track = ThumbnailTrackSource.ImpTrackSource(baseUrl, thumbnails)
            // The track is loaded from inside this coroutine, and that coroutine itself is not
            // stored in loadJob.
            loadTrack(track)
        }
    }

    private fun onSourceLoad(sourceLoadEvent: SourceLoadEvent) {
        if (!isRunning()) {
            return
        }
        val track = sourceLoadEvent.source.thumbnailTrack
        // This is set before the null check, so a later source without a track, or with a track
        // but no URL, sets it back to false.
        hasThumbnailUrl = track?.url != null
        if (track != null) {
            val url = track.url
            if (url == null) {
                // Nothing is loaded in this case, and the controller is not cleared here.
                logger.warn("Thumbnail track was provided without an url.")
            } else {
                val newTrack = ThumbnailTrackSource.WebVttTrackSource(url)
                loadTrack(newTrack)
            }
        }
    }

    private fun onSourceUnloaded(e: SourceUnloadedEvent) {
        if (!isRunning()) {
            return
        }
        // Stops any pending load and drops all stored tracks so the unloaded source shows no
        // thumbnails.
        cancelLoadJob()
        thumbnailController.clear()
    }

    private fun loadTrack(track: ThumbnailTrackSource) {
        // The store's setSegments appends, so cancelling and clearing first makes the new track's
        // segments replace earlier ones instead of adding to them.
        cancelLoadJob()

        thumbnailController.clear()

        loadJob = scope.launch {
            // The parser is chosen by track type, and its list is handed to the controller once
            // parsing returns.
            val list = when (track) {
                is ThumbnailTrackSource.WebVttTrackSource -> webVttThumbnailTrackParser.parse(track)
                is ThumbnailTrackSource.ImpTrackSource -> impThumbnailParser.parse(track)
            }

            thumbnailController.setSegments(list)
        }
    }

    private fun cancelLoadJob() {
        loadJob?.cancel()
    }
}

/**
 * A logger private to this file, used in onSourceLoad for the warning about a missing URL.
 */
private val logger = LoggerFactory.getLogger(ThumbnailManager::class.java)
