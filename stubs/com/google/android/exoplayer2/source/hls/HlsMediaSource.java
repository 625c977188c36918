// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): an HLS
// source. It loads the playlist at the item's URI over HTTP and, for a master playlist, its first
// variant's media playlist; its timeline comes from the segments (live without an end tag) and its
// track groups from the variants and renditions.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.SystemClock;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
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
import com.google.android.exoplayer2.source.hls.playlist.HlsMasterPlaylist;
import com.google.android.exoplayer2.source.hls.playlist.HlsMediaPlaylist;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistTracker;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.HttpFetcher;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class HlsMediaSource extends BaseMediaSource {
    private final MediaItem mediaItem;
    private final CompositeSequenceableLoaderFactory loaderFactory;
    private HlsManifest manifest;

    private HlsMediaSource(MediaItem mediaItem, CompositeSequenceableLoaderFactory loaderFactory) {
        this.mediaItem = mediaItem;
        this.loaderFactory = loaderFactory;
    }

    @Override
    protected void prepareSourceInternal(TransferListener mediaTransferListener) {
        // The playlists are loaded once here, so a live playlist is never reloaded, unlike
        // ExoPlayer, whose playlist tracker keeps refreshing it.
        Uri uri = mediaItem.playbackProperties.uri;
        loadInBackground(() -> load(uri), loaded -> {
            manifest = loaded;
            refreshSourceInfo(createTimeline(loaded));
        });
    }

    private static HlsManifest load(Uri uri) throws java.io.IOException {
        String text = new String(HttpFetcher.fetch(uri), StandardCharsets.UTF_8);
        HlsMasterPlaylist master = HlsMasterPlaylist.parse(uri.toString(), text);
        if (master.variantUrls.isEmpty()) {
            return new HlsManifest(master, HlsMediaPlaylist.parse(uri.toString(), text));
        }
        Uri variant = master.variantUrls.get(0);
        String media = new String(HttpFetcher.fetch(variant), StandardCharsets.UTF_8);
        return new HlsManifest(master, HlsMediaPlaylist.parse(variant.toString(), media));
    }

    private static Timeline createTimeline(HlsManifest manifest) {
        HlsMediaPlaylist playlist = manifest.mediaPlaylist;
        Timeline.Window window = new Timeline.Window();
        window.manifest = manifest;
        window.durationUs = playlist.durationUs;
        window.isSeekable = true;
        window.isDynamic = window.isLive = !playlist.hasEndTag;
        if (window.isLive) {
            // A live window starts playback three target durations behind its end.
            window.defaultPositionUs = Math.max(0, playlist.durationUs - 3 * playlist.targetDurationUs);
            window.elapsedRealtimeEpochOffsetMs = System.currentTimeMillis() - SystemClock.elapsedRealtime();
            // The window start comes from the wall clock here, unlike ExoPlayer, which takes it
            // from the playlist's program date time and otherwise leaves it unset.
            window.windowStartTimeMs = System.currentTimeMillis() - playlist.durationUs / 1000;
        }
        return new ManifestTimeline(window, window.durationUs);
    }

    @Override
    public MediaPeriod createPeriod(MediaPeriodId id, Allocator allocator, long startPositionUs) {
        List<TrackGroup> groups = new ArrayList<>();
        HlsMasterPlaylist master = manifest.masterPlaylist;
        if (!master.variantFormats.isEmpty()) {
            groups.add(new TrackGroup(master.variantFormats.toArray(new Format[0])));
        }
        for (Format format : master.audioFormats) {
            groups.add(new TrackGroup(format));
        }
        for (Format format : master.subtitleFormats) {
            groups.add(new TrackGroup(format));
        }
        HlsMediaPlaylist playlist = manifest.mediaPlaylist;
        return new ManifestMediaPeriod(new TrackGroupArray(groups.toArray(new TrackGroup[0])),
                playlist.hasEndTag ? playlist.durationUs : C.TIME_UNSET,
                playlist.targetDurationUs > 0 ? playlist.targetDurationUs : C.TIME_UNSET,
                createEventDispatcher(id), loaderFactory);
    }

    public static class Factory implements MediaSourceFactory {
        private CompositeSequenceableLoaderFactory compositeSequenceableLoaderFactory = CompositeSequenceableLoaderFactory.DEFAULT;

        /** The stand-in loads playlists itself over HTTP, so the data source factory is not used. */
        public Factory(HlsDataSourceFactory hlsDataSourceFactory) {}

        /** The stand-in extracts nothing from segments, so the extractor factory is not used. */
        public Factory setExtractorFactory(HlsExtractorFactory extractorFactory) {
            return this;
        }

        public Factory setCompositeSequenceableLoaderFactory(CompositeSequenceableLoaderFactory factory) {
            this.compositeSequenceableLoaderFactory = factory;
            return this;
        }

        /** The stand-in loads the playlists once itself, so it makes no tracker. */
        public Factory setPlaylistTrackerFactory(HlsPlaylistTracker.Factory playlistTrackerFactory) {
            return this;
        }

        /** The stand-in decodes nothing, so it opens no DRM session. */
        @Override
        public Factory setDrmSessionManager(DrmSessionManager drmSessionManager) {
            return this;
        }

        @Override
        public HlsMediaSource createMediaSource(MediaItem mediaItem) {
            return new HlsMediaSource(mediaItem, compositeSequenceableLoaderFactory);
        }
    }
}
