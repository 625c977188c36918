// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): a DASH
// source. It loads the manifest from the media item's URI (through the factory's manifest data source,
// so a cache can answer; over HTTP itself when that source reads only local files) and parses it; its timeline
// (duration, live window) and its track groups (one per adaptation set, narrowed to the item's
// stream keys when it has some) come from that manifest.
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;
import android.os.SystemClock;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.offline.StreamKey;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.CompositeSequenceableLoaderFactory;
import com.google.android.exoplayer2.source.ManifestMediaPeriod;
import com.google.android.exoplayer2.source.ManifestTimeline;
import com.google.android.exoplayer2.source.MediaPeriod;
import com.google.android.exoplayer2.source.MediaSourceFactory;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.manifest.AdaptationSet;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.DashManifestParser;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.HttpFetcher;
import com.google.android.exoplayer2.upstream.ParsingLoadable;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

public final class DashMediaSource extends BaseMediaSource {
    public static final long DEFAULT_LIVE_PRESENTATION_DELAY_MS = 30_000;
    /** How much a loader buffers at a time when the manifest gives no minimum buffer time. */
    private static final long DEFAULT_CHUNK_DURATION_US = 2_000_000;

    private final MediaItem mediaItem;
    private final ParsingLoadable.Parser<? extends DashManifest> manifestParser;
    private final DataSource.Factory manifestDataSourceFactory;
    private final CompositeSequenceableLoaderFactory loaderFactory;
    private final long livePresentationDelayMs;
    private final boolean livePresentationDelayOverridesManifest;
    private DashManifest manifest;

    private DashMediaSource(MediaItem mediaItem, Factory factory) {
        this.mediaItem = mediaItem;
        this.manifestParser = factory.manifestParser;
        this.manifestDataSourceFactory = factory.manifestDataSourceFactory;
        this.loaderFactory = factory.compositeSequenceableLoaderFactory;
        this.livePresentationDelayMs = factory.livePresentationDelayMs;
        this.livePresentationDelayOverridesManifest = factory.livePresentationDelayOverridesManifest;
    }

    @Override
    protected void prepareSourceInternal(TransferListener mediaTransferListener) {
        Uri uri = mediaItem.playbackProperties.uri;
        DataSource dataSource = manifestDataSourceFactory == null ? null : manifestDataSourceFactory.createDataSource();
        boolean remote = "http".equals(uri.getScheme()) || "https".equals(uri.getScheme());
        // The manifest is loaded once, and is fetched directly over HTTP when there is no manifest
        // data source or when a remote URI meets a FileDataSource; ExoPlayer always loads it
        // through the manifest data source and reloads a live manifest while playing.
        loadInBackground(() -> dataSource == null || (remote && dataSource instanceof FileDataSource)
                ? manifestParser.parse(uri, new ByteArrayInputStream(HttpFetcher.fetch(uri)))
                : ParsingLoadable.load(dataSource, manifestParser, uri, C.DATA_TYPE_MANIFEST), loaded -> {
            manifest = loaded;
            refreshSourceInfo(createTimeline(loaded));
        });
    }

    @Override
    protected void releaseSourceInternal() {
        manifest = null;
    }

    private Timeline createTimeline(DashManifest manifest) {
        long[] periodDurationsUs = new long[manifest.getPeriodCount()];
        long totalUs = 0;
        for (int i = 0; i < periodDurationsUs.length; i++) {
            periodDurationsUs[i] = C.msToUs(manifest.getPeriodDurationMs(i));
            totalUs = totalUs == C.TIME_UNSET || periodDurationsUs[i] == C.TIME_UNSET ? C.TIME_UNSET
                    : totalUs + periodDurationsUs[i];
        }
        Timeline.Window window = new Timeline.Window();
        window.manifest = manifest;
        window.isDynamic = window.isLive = manifest.dynamic;
        if (manifest.dynamic) {
            // A live window spans the time-shift buffer up to now; playback starts the presentation
            // delay behind its live edge.
            long windowMs = manifest.timeShiftBufferDepthMs != C.TIME_UNSET ? manifest.timeShiftBufferDepthMs
                    : manifest.durationMs;
            long delayMs = livePresentationDelayOverridesManifest || manifest.suggestedPresentationDelayMs == C.TIME_UNSET
                    ? livePresentationDelayMs : manifest.suggestedPresentationDelayMs;
            window.durationUs = C.msToUs(windowMs);
            window.isSeekable = manifest.timeShiftBufferDepthMs != C.TIME_UNSET && manifest.timeShiftBufferDepthMs > 0;
            window.defaultPositionUs = windowMs == C.TIME_UNSET ? 0 : Math.max(0, windowMs - delayMs) * 1000;
            // Window times here come from the device clock at the moment the manifest is parsed;
            // ExoPlayer derives them from availabilityStartTime, the period starts and, when one
            // is given, a UTCTiming server time.
            window.elapsedRealtimeEpochOffsetMs = System.currentTimeMillis() - SystemClock.elapsedRealtime();
            window.windowStartTimeMs = windowMs == C.TIME_UNSET ? C.TIME_UNSET : System.currentTimeMillis() - windowMs;
        } else {
            window.durationUs = totalUs;
            window.isSeekable = true;
        }
        return new ManifestTimeline(window, periodDurationsUs);
    }

    @Override
    public MediaPeriod createPeriod(MediaPeriodId id, Allocator allocator, long startPositionUs) {
        int periodIndex = (Integer) id.periodUid;
        long chunkUs = manifest.minBufferTimeMs > 0 ? manifest.minBufferTimeMs * 1000 : DEFAULT_CHUNK_DURATION_US;
        long durationUs = manifest.dynamic ? C.TIME_UNSET : C.msToUs(manifest.getPeriodDurationMs(periodIndex));
        return new ManifestMediaPeriod(getTrackGroups(manifest, periodIndex, mediaItem.playbackProperties.streamKeys),
                durationUs, chunkUs, createEventDispatcher(id), loaderFactory);
    }

    /**
     * One group per adaptation set of the period, in manifest order, with the representations that
     * streamKeys name (all of them when there are no keys). Sets left empty are dropped.
     */
    public static TrackGroupArray getTrackGroups(DashManifest manifest, int periodIndex, List<StreamKey> streamKeys) {
        List<TrackGroup> groups = new ArrayList<>();
        List<AdaptationSet> sets = manifest.getPeriod(periodIndex).adaptationSets;
        for (int groupIndex = 0; groupIndex < sets.size(); groupIndex++) {
            List<Format> formats = new ArrayList<>();
            for (int trackIndex = 0; trackIndex < sets.get(groupIndex).representations.size(); trackIndex++) {
                if (streamKeys.isEmpty() || streamKeys.contains(new StreamKey(periodIndex, groupIndex, trackIndex))) {
                    formats.add(sets.get(groupIndex).representations.get(trackIndex).format);
                }
            }
            if (!formats.isEmpty()) {
                groups.add(new TrackGroup(formats.toArray(new Format[0])));
            }
        }
        return new TrackGroupArray(groups.toArray(new TrackGroup[0]));
    }

    public static class Factory implements MediaSourceFactory {
        private ParsingLoadable.Parser<? extends DashManifest> manifestParser = new DashManifestParser();
        private CompositeSequenceableLoaderFactory compositeSequenceableLoaderFactory = CompositeSequenceableLoaderFactory.DEFAULT;
        private long livePresentationDelayMs = DEFAULT_LIVE_PRESENTATION_DELAY_MS;
        private boolean livePresentationDelayOverridesManifest;
        private final DataSource.Factory manifestDataSourceFactory;

        public Factory(DataSource.Factory manifestDataSourceFactory) {
            this.manifestDataSourceFactory = manifestDataSourceFactory;
        }

        public Factory setManifestParser(ParsingLoadable.Parser<? extends DashManifest> manifestParser) {
            this.manifestParser = manifestParser;
            return this;
        }

        public Factory setCompositeSequenceableLoaderFactory(CompositeSequenceableLoaderFactory factory) {
            this.compositeSequenceableLoaderFactory = factory;
            return this;
        }

        public Factory setLivePresentationDelayMs(long livePresentationDelayMs, boolean overridesManifest) {
            this.livePresentationDelayMs = livePresentationDelayMs;
            this.livePresentationDelayOverridesManifest = overridesManifest;
            return this;
        }

        /** The stand-in decodes nothing, so it opens no DRM session. */
        @Override
        public Factory setDrmSessionManager(DrmSessionManager drmSessionManager) {
            // The manager is dropped; ExoPlayer's factory keeps it and passes it to the periods it
            // creates.
            return this;
        }

        @Override
        public DashMediaSource createMediaSource(MediaItem mediaItem) {
            return new DashMediaSource(mediaItem, this);
        }
    }
}
