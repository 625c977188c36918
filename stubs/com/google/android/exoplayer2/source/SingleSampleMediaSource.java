// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): a source of
// one sample that covers the whole timeline, such as a side-loaded subtitle file. Its track is
// described by the subtitle; it is loaded in one go.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy;
import com.google.android.exoplayer2.upstream.TransferListener;

public class SingleSampleMediaSource extends BaseMediaSource {
    protected final DataSpec dataSpec;
    protected final DataSource.Factory dataSourceFactory;
    protected final Format format;
    protected final long durationUs;
    protected final LoadErrorHandlingPolicy loadErrorHandlingPolicy;
    protected final boolean treatLoadErrorsAsEndOfStream;
    protected final Object tag;
    protected TransferListener transferListener;

    public SingleSampleMediaSource(String trackId, MediaItem.Subtitle subtitle, DataSource.Factory dataSourceFactory,
                                   long durationUs, LoadErrorHandlingPolicy loadErrorHandlingPolicy,
                                   boolean treatLoadErrorsAsEndOfStream, Object tag) {
        this.dataSpec = new DataSpec(subtitle.uri);
        this.dataSourceFactory = dataSourceFactory;
        this.format = new Format.Builder().setId(trackId).setSampleMimeType(subtitle.mimeType)
                .setLanguage(subtitle.language).setSelectionFlags(subtitle.selectionFlags).build();
        this.durationUs = durationUs;
        this.loadErrorHandlingPolicy = loadErrorHandlingPolicy;
        this.treatLoadErrorsAsEndOfStream = treatLoadErrorsAsEndOfStream;
        this.tag = tag;
    }

    @Override
    protected void prepareSourceInternal(TransferListener mediaTransferListener) {
        transferListener = mediaTransferListener;
        Timeline.Window window = new Timeline.Window();
        window.isSeekable = true;
        window.durationUs = durationUs;
        refreshSourceInfo(new ManifestTimeline(window, durationUs));
    }

    @Override
    public MediaPeriod createPeriod(MediaPeriodId id, Allocator allocator, long startPositionUs) {
        // The period gets neither the data source, the data spec, the load error policy nor the
        // transfer listener, so nothing here reads the subtitle file; ExoPlayer's period loads the
        // file through them.
        return new ManifestMediaPeriod(new TrackGroupArray(new TrackGroup(format)), durationUs, C.TIME_UNSET,
                createEventDispatcher(id), CompositeSequenceableLoaderFactory.DEFAULT);
    }

    public static class Factory {
        protected final DataSource.Factory dataSourceFactory;
        protected LoadErrorHandlingPolicy loadErrorHandlingPolicy = new DefaultLoadErrorHandlingPolicy();
        protected boolean treatLoadErrorsAsEndOfStream;
        protected String trackId;
        protected Object tag;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public SingleSampleMediaSource createMediaSource(MediaItem.Subtitle subtitle, long durationUs) {
            return new SingleSampleMediaSource(trackId, subtitle, dataSourceFactory, durationUs,
                    loadErrorHandlingPolicy, treatLoadErrorsAsEndOfStream, tag);
        }

        /** The subtitle described by format, made through createMediaSource(Subtitle, long); format's id names the track. */
        public SingleSampleMediaSource createMediaSource(Uri uri, Format format, long durationUs) {
            String factoryTrackId = trackId;
            if (format.id != null) {
                trackId = format.id;
            }
            try {
                return createMediaSource(new MediaItem.Subtitle(uri, format.sampleMimeType, format.language,
                        format.selectionFlags), durationUs);
            } finally {
                trackId = factoryTrackId;
            }
        }
    }
}
