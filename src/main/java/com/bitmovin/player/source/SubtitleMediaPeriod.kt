package com.bitmovin.player.source

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.source.CompositeSequenceableLoaderFactory
import com.google.android.exoplayer2.source.ManifestMediaPeriod
import com.google.android.exoplayer2.source.MediaSourceEventListener
import com.google.android.exoplayer2.source.TrackGroup
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy
import com.google.android.exoplayer2.upstream.TransferListener

/**
 * The period of a side-loaded subtitle: one track of [format] over [durationUs], whose file is
 * read through a source of [dataSourceFactory].
 */
internal class SubtitleMediaPeriod(
    val dataSpec: DataSpec,
    val dataSourceFactory: DataSource.Factory,
    val transferListener: TransferListener?,
    val format: Format,
    durationUs: Long,
    val loadErrorHandlingPolicy: LoadErrorHandlingPolicy,
    eventDispatcher: MediaSourceEventListener.EventDispatcher,
    val treatLoadErrorsAsEndOfStream: Boolean,
) : ManifestMediaPeriod(
    TrackGroupArray(TrackGroup(format)),
    durationUs,
    C.TIME_UNSET,
    eventDispatcher,
    CompositeSequenceableLoaderFactory.DEFAULT
)
