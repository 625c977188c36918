// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): a
// SmoothStreaming source. It loads the manifest at the item's URI over HTTP; its timeline and its
// track groups (one per stream element) come from that manifest.
package com.google.android.exoplayer2.source.smoothstreaming;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.CompositeSequenceableLoaderFactory;
import com.google.android.exoplayer2.source.ManifestMediaPeriod;
import com.google.android.exoplayer2.source.ManifestTimeline;
import com.google.android.exoplayer2.source.MediaPeriod;
import com.google.android.exoplayer2.source.MediaSourceFactory;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.smoothstreaming.manifest.SsManifest;
import com.google.android.exoplayer2.source.smoothstreaming.manifest.SsManifestParser;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.HttpFetcher;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

public final class SsMediaSource extends BaseMediaSource {
    public static final long DEFAULT_LIVE_PRESENTATION_DELAY_MS = 30_000;

    private final MediaItem mediaItem;
    private final CompositeSequenceableLoaderFactory loaderFactory;
    private final long livePresentationDelayMs;
    private SsManifest manifest;

    private SsMediaSource(MediaItem mediaItem, CompositeSequenceableLoaderFactory loaderFactory,
                          long livePresentationDelayMs) {
        this.mediaItem = mediaItem;
        this.loaderFactory = loaderFactory;
        this.livePresentationDelayMs = livePresentationDelayMs;
    }

    @Override
    protected void prepareSourceInternal(TransferListener mediaTransferListener) {
        Uri uri = mediaItem.playbackProperties.uri;
        // The manifest is loaded once here, so a live manifest is never reloaded, unlike
        // ExoPlayer, which refreshes it periodically.
        loadInBackground(() -> new SsManifestParser().parse(uri, new ByteArrayInputStream(HttpFetcher.fetch(uri))),
                loaded -> {
                    manifest = loaded;
                    Timeline.Window window = new Timeline.Window();
                    window.manifest = loaded;
                    window.durationUs = loaded.durationUs;
                    window.isSeekable = loaded.durationUs != C.TIME_UNSET;
                    window.isDynamic = window.isLive = loaded.isLive;
                    if (loaded.isLive && loaded.durationUs != C.TIME_UNSET) {
                        window.defaultPositionUs = Math.max(0, loaded.durationUs - livePresentationDelayMs * 1000);
                    }
                    refreshSourceInfo(new ManifestTimeline(window, loaded.durationUs));
                });
    }

    @Override
    public MediaPeriod createPeriod(MediaPeriodId id, Allocator allocator, long startPositionUs) {
        List<TrackGroup> groups = new ArrayList<>();
        for (SsManifest.StreamElement element : manifest.streamElements) {
            if (element.formats.length > 0) {
                groups.add(new TrackGroup(element.formats));
            }
        }
        return new ManifestMediaPeriod(new TrackGroupArray(groups.toArray(new TrackGroup[0])),
                manifest.isLive ? C.TIME_UNSET : manifest.durationUs, 2_000_000, createEventDispatcher(id), loaderFactory);
    }

    public static class Factory implements MediaSourceFactory {
        private CompositeSequenceableLoaderFactory compositeSequenceableLoaderFactory = CompositeSequenceableLoaderFactory.DEFAULT;
        private long livePresentationDelayMs = DEFAULT_LIVE_PRESENTATION_DELAY_MS;

        /** The stand-in loads manifests itself over HTTP, so the data source factory is not used. */
        public Factory(DataSource.Factory dataSourceFactory) {}

        public Factory setCompositeSequenceableLoaderFactory(CompositeSequenceableLoaderFactory factory) {
            this.compositeSequenceableLoaderFactory = factory;
            return this;
        }

        public Factory setLivePresentationDelayMs(long livePresentationDelayMs) {
            this.livePresentationDelayMs = livePresentationDelayMs;
            return this;
        }

        /** The stand-in decodes nothing, so it opens no DRM session. */
        @Override
        public Factory setDrmSessionManager(DrmSessionManager drmSessionManager) {
            return this;
        }

        @Override
        public SsMediaSource createMediaSource(MediaItem mediaItem) {
            return new SsMediaSource(mediaItem, compositeSequenceableLoaderFactory, livePresentationDelayMs);
        }
    }
}
