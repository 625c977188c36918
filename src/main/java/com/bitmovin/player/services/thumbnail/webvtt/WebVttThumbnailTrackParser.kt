/*
 * Gives the same list shape as the HLS image path. A successful load yields one single-quality
 * track, and a failed load or parse yields an empty list after the problem is reported.
 */
package com.bitmovin.player.services.thumbnail.webvtt

import com.bitmovin.player.api.event.data.WarningEvent
import com.bitmovin.player.services.deficiency.DeficiencyService
import com.bitmovin.player.thumbnail.ThumbnailLoaderResult
import com.bitmovin.player.thumbnail.ThumbnailRepository
import com.bitmovin.player.thumbnail.ThumbnailTrack
import com.bitmovin.player.thumbnail.ThumbnailTrackSource
import com.bitmovin.player.thumbnail.parser.ThumbnailParser
import java.io.IOException

/**
 * Loads a WebVTT thumbnail track and parses it into one track; a failed load or parse is reported
 * and gives no track.
 */
internal class WebVttThumbnailTrackParser(
    private val thumbnailRepository: ThumbnailRepository,
    private val thumbnailParser: ThumbnailParser,
    private val deficiencyService: DeficiencyService
) {
    suspend fun parse(source: ThumbnailTrackSource.WebVttTrackSource): List<ThumbnailTrack> =
        when (val result = thumbnailRepository.fetchThumbnailTrack(source.url)) {
            is ThumbnailLoaderResult.Failure -> {
                // The repository's own warning is reported unchanged.
                deficiencyService.report(result.warning)
                emptyList()
            }
            is ThumbnailLoaderResult.Success -> try {
                listOf(ThumbnailTrack.SingleQualityThumbnailTrack(thumbnailParser.parseThumbnails(result.data, source.url)))
            } catch (e: IOException) {
                // A parse failure becomes warning 4006, with a fixed text when the exception has
                // no message. Only IOException is caught here, so other exceptions reach the
                // caller.
                deficiencyService.report(WarningEvent(4006, e.message ?: "Thumbnail track could not be parsed"))
                emptyList()
            }
        }
}
