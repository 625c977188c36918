/*
 * Extends ExoPlayer's single-sample media source so that subtitles play through
 * SubtitleMediaPeriod rather than the base class's period. The nested factory mirrors the base
 * factory but builds this subclass, passing on its configured track id, error policy,
 * end-of-stream flag and tag. The source then hands its own data spec, format, duration and
 * transfer listener to each period it creates.
 */
package com.bitmovin.player.exoplayer

import com.bitmovin.player.source.SubtitleMediaPeriod
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.SingleSampleMediaSource
import com.google.android.exoplayer2.upstream.Allocator
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy

internal class SubtitleMediaSource(
    trackId: String?,
    subtitle: MediaItem.Subtitle,
    dataSourceFactory: DataSource.Factory,
    durationUs: Long,
    loadErrorHandlingPolicy: LoadErrorHandlingPolicy,
    treatLoadErrorsAsEndOfStream: Boolean,
    tag: Any?
) : SingleSampleMediaSource(
    trackId,
    subtitle,
    dataSourceFactory,
    durationUs,
    loadErrorHandlingPolicy,
    treatLoadErrorsAsEndOfStream,
    tag
) {
    override fun createPeriod(
        id: MediaSource.MediaPeriodId,
        allocator: Allocator,
        startPositionUs: Long,
    ): SubtitleMediaPeriod {
        // Each call makes a new period whose event dispatcher is bound to the requested period id;
        // the allocator and start position are not used.
        return SubtitleMediaPeriod(
                dataSpec,
                dataSourceFactory,
                transferListener,
                format,
                durationUs,
                loadErrorHandlingPolicy,
                createEventDispatcher(id),
                treatLoadErrorsAsEndOfStream,
            )
    }

    internal class SubtitleMediaSourceFactory(dataSourceFactory: DataSource.Factory) : SingleSampleMediaSource.Factory(dataSourceFactory) {

        override fun createMediaSource(
            subtitle: MediaItem.Subtitle,
            durationUs: Long
        ): SubtitleMediaSource {
            return SubtitleMediaSource(
                trackId,
                subtitle,
                dataSourceFactory,
                durationUs,
                loadErrorHandlingPolicy,
                treatLoadErrorsAsEndOfStream,
                tag
            )
        }
    }
}
