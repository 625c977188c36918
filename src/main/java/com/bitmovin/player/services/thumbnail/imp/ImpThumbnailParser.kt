/*
 * Turns an ImpTrackSource into thumbnail tracks. parse starts one coroutine per stream,
 * parseStream fetches that stream's playlist, and parseSegments walks the playlist's lines into
 * timed segments. Each segment then expands into thumbnails for the stream's resolution. A stream
 * whose fetch fails is reported to the DeficiencyService and dropped, so the result can hold fewer
 * tracks than there are streams.
 */
package com.bitmovin.player.services.thumbnail.imp

import com.bitmovin.player.hls.image.ImageStreamInfo
import com.bitmovin.player.hls.image.Segment
import com.bitmovin.player.hls.image.SegmentData
import com.bitmovin.player.hls.image.createThumbnails
import com.bitmovin.player.hls.image.getDirectoryUri
import com.bitmovin.player.hls.image.parseDuration
import com.bitmovin.player.hls.image.parseTile
import com.bitmovin.player.services.deficiency.DeficiencyService
import com.bitmovin.player.thumbnail.ThumbnailLoaderResult
import com.bitmovin.player.thumbnail.ThumbnailRepository
import com.bitmovin.player.thumbnail.ThumbnailTrack
import com.bitmovin.player.thumbnail.ThumbnailTrackSource
import com.bitmovin.player.util.ScopeProvider
import com.bitmovin.player.util.toUri
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import java.net.URI

/**
 * Loads the image playlist of each image stream of an HLS master playlist and turns its segments
 * (whole images, or tiles of `#EXT-X-TILES`) into one track per stream resolution; the
 * playlists load side by side on the dispatcher's threads.
 */
internal class ImpThumbnailParser(
    dispatcher: ScopeProvider,
    private val thumbnailRepository: ThumbnailRepository,
    private val deficiencyService: DeficiencyService
) {
    /**
     * The Job is removed so that each async child takes the coroutineScope of parse as its parent,
     * keeping only the provider's dispatcher. Cancelling the caller then cancels the loads, and
     * parse returns only when every load has ended.
     */
    private val context = dispatcher.createScope().coroutineContext.minusKey(Job)

    suspend fun parse(source: ThumbnailTrackSource.ImpTrackSource): List<ThumbnailTrack> = coroutineScope {
        // Results keep the order of the streams, and filterNotNull drops the failed ones. Any
        // exception other than a failed fetch cancels the other loads and is thrown from parse.
        source.streams.map { stream -> async(context) { parseStream(source.baseUrl, stream) } }.awaitAll().filterNotNull()
    }

    private suspend fun parseStream(baseUrl: String, stream: ImageStreamInfo): ThumbnailTrack? {
        val playlistUrl = URI.create(baseUrl).resolve(stream.uri).toString()
        return when (val result = thumbnailRepository.fetchThumbnailTrack(playlistUrl)) {
            is ThumbnailLoaderResult.Failure -> {
                deficiencyService.report(result.warning)
                null
            }
            is ThumbnailLoaderResult.Success -> {
                // The playlist's directory goes with every segment into createThumbnails, together
                // with the stream's resolution.
                val directory = getDirectoryUri(playlistUrl.toUri())
                val thumbnails = parseSegments(String(result.data, Charsets.UTF_8))
                    .flatMap { it.createThumbnails(stream.resolution, directory) }
                ThumbnailTrack.AdaptiveThumbnailTrack(thumbnails, stream.resolution)
            }
        }
    }

    private fun parseSegments(playlist: String): List<Segment> {
        val segments = ArrayList<Segment>()
        // Each segment starts where the previous one ended: durations 10, 10 and 5 give starts 0,
        // 10 and 20. A gap segment still advances the start.
        var startTime = 0.0
        var data = SegmentData()
        // Tag lines describe the next URI line. That URI line closes the segment and resets data,
        // so a tile or gap flag never carries over to the following segment. Other tags and blank
        // lines are ignored.
        playlist.lines().map { it.trim() }.forEach { line ->
            when {
                line.startsWith("#EXTINF") -> data.duration = parseDuration(line)
                line.startsWith("#EXT-X-TILES") -> data.tile = parseTile(line)
                line.startsWith("#EXT-X-GAP") -> data.isGap = true
                // Any non-empty line that is not a tag is taken as a segment URI, even if no
                // #EXTINF came before it. In that case the duration is whatever a fresh
                // SegmentData holds.
                line.isNotEmpty() && !line.startsWith("#") -> {
                    segments.add(Segment(startTime, data.duration, data.isGap, line, data.tile))
                    startTime += data.duration
                    data = SegmentData()
                }
            }
        }
        return segments
    }
}
