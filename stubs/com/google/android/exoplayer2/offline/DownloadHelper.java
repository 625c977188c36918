// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): prepares a
// download. It prepares the item's source (which loads the manifest), maps each period's track
// groups to a video, an audio and a text renderer, and turns the tracks selected per renderer into
// a download request with one stream key (period, group, track) per selected track.
package com.google.android.exoplayer2.offline;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaPeriod;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.DefaultHlsDataSourceFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class DownloadHelper {
    public interface Callback {
        void onPrepared(DownloadHelper helper);

        void onPrepareError(DownloadHelper helper, IOException e);
    }

    /**
     * ExoPlayer takes the renderers and their format support from the RenderersFactory given to
     * forMediaItem; here that factory and the context are ignored and exactly these three
     * renderers are used.
     */
    private static final int[] RENDERER_TYPES = {C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO, C.TRACK_TYPE_TEXT};
    private static final long ERROR_CHECK_INTERVAL_MS = 100;

    private final MediaItem mediaItem;
    private final MediaSource mediaSource;
    private final MediaSource.MediaSourceCaller caller = (source, timeline) -> onTimeline(timeline);
    private Handler handler;
    private Callback callback;
    private TrackGroupArray[] trackGroups;
    private MappedTrackInfo[] mappedTrackInfos;
    /** Per period and renderer: the selected overrides (groups of that renderer, tracks). */
    private List<List<List<DefaultTrackSelector.SelectionOverride>>> selections;

    /** For content with tracks, mediaSource is its source; null for a single file. */
    public DownloadHelper(MediaItem mediaItem, MediaSource mediaSource) {
        this.mediaItem = mediaItem;
        this.mediaSource = mediaSource;
    }

    /** A helper with the source that the item's MIME type (or URI) calls for. */
    public static DownloadHelper forMediaItem(Context context, MediaItem mediaItem, RenderersFactory renderersFactory,
                                              DataSource.Factory dataSourceFactory) {
        MediaItem.PlaybackProperties properties = mediaItem.playbackProperties;
        String type = properties.mimeType != null ? properties.mimeType : "";
        String path = properties.uri.getPath() != null ? properties.uri.getPath() : "";
        MediaSource source = null;
        // The path is matched case-sensitively here, so a path ending in ".MPD" gives no source;
        // ExoPlayer lowercases the path before inferring the content type.
        if (type.contains("dash") || path.endsWith(".mpd")) {
            source = new DashMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
        } else if (type.toLowerCase().contains("mpegurl") || path.endsWith(".m3u8")) {
            source = new HlsMediaSource.Factory(new DefaultHlsDataSourceFactory(dataSourceFactory)).createMediaSource(mediaItem);
        } else if (type.contains("sstr") || path.endsWith(".ism") || path.endsWith("/manifest")) {
            source = new SsMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
        }
        return new DownloadHelper(mediaItem, source);
    }

    /** Prepares on the calling thread's looper (the main looper if it has none); the callback comes there. */
    public void prepare(Callback callback) {
        Looper looper = Looper.myLooper();
        this.handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        this.callback = callback;
        if (mediaSource == null) {
            handler.post(() -> onTimeline(null));
            return;
        }
        mediaSource.prepareSource(caller, null);
        handler.postDelayed(this::checkError, ERROR_CHECK_INTERVAL_MS);
    }

    private void checkError() {
        if (trackGroups != null || this.callback == null) {
            return;
        }
        try {
            mediaSource.maybeThrowSourceInfoRefreshError();
            handler.postDelayed(this::checkError, ERROR_CHECK_INTERVAL_MS);
        } catch (IOException e) {
            Callback callback = this.callback;
            release();
            callback.onPrepareError(this, e);
        }
    }

    private void onTimeline(Timeline timeline) {
        if (trackGroups != null || callback == null) {
            return;
        }
        int periodCount = timeline == null ? 1 : timeline.getPeriodCount();
        trackGroups = new TrackGroupArray[periodCount];
        mappedTrackInfos = new MappedTrackInfo[periodCount];
        selections = new ArrayList<>();
        Allocator allocator = new Allocator() {};
        for (int p = 0; p < periodCount; p++) {
            if (mediaSource == null) {
                trackGroups[p] = TrackGroupArray.EMPTY;
            } else {
                // Track groups are read straight after createPeriod, without preparing the period;
                // ExoPlayer's helper prepares every period and waits for all of them before
                // reporting onPrepared.
                MediaPeriod period = mediaSource.createPeriod(new MediaSource.MediaPeriodId(p), allocator, 0);
                trackGroups[p] = period.getTrackGroups();
                mediaSource.releasePeriod(period);
            }
            mappedTrackInfos[p] = new MappedTrackInfo(RENDERER_TYPES, trackGroups[p]);
            List<List<DefaultTrackSelector.SelectionOverride>> perRenderer = new ArrayList<>();
            for (int ignored : RENDERER_TYPES) {
                perRenderer.add(new ArrayList<>());
            }
            selections.add(perRenderer);
        }
        // Selections start empty here, so a request built now covers the whole content; ExoPlayer
        // runs its default track selection for every period before onPrepared, so its selections
        // already hold tracks.
        callback.onPrepared(this);
    }

    /** All track groups of the period, in manifest order. */
    public TrackGroupArray getTrackGroups(int periodIndex) {
        return trackGroups[periodIndex];
    }

    public MappedTrackInfo getMappedTrackInfo(int periodIndex) {
        return mappedTrackInfos[periodIndex];
    }

    public void clearTrackSelections(int periodIndex) {
        for (List<DefaultTrackSelector.SelectionOverride> rendererSelections : selections.get(periodIndex)) {
            rendererSelections.clear();
        }
    }

    /** Adds the overrides' tracks (groups indexed among the renderer's groups) to the selection. */
    public void addTrackSelectionForSingleRenderer(int periodIndex, int rendererIndex,
                                                   DefaultTrackSelector.Parameters parameters,
                                                   List<DefaultTrackSelector.SelectionOverride> overrides) {
        // parameters is ignored and the overrides are stored as given; ExoPlayer runs its track
        // selector with these parameters and overrides for the renderer.
        selections.get(periodIndex).get(rendererIndex).addAll(overrides);
    }

    public DownloadRequest getDownloadRequest(byte[] data) {
        return getDownloadRequest(mediaItem.playbackProperties.uri.toString(), data);
    }

    /** A request for the selected tracks; with none selected, for the whole content. */
    public DownloadRequest getDownloadRequest(String id, byte[] data) {
        List<StreamKey> streamKeys = new ArrayList<>();
        for (int p = 0; p < trackGroups.length; p++) {
            for (int r = 0; r < RENDERER_TYPES.length; r++) {
                TrackGroupArray rendererGroups = mappedTrackInfos[p].getTrackGroups(r);
                for (DefaultTrackSelector.SelectionOverride override : selections.get(p).get(r)) {
                    int groupIndex = trackGroups[p].indexOf(rendererGroups.get(override.groupIndex));
                    for (int track : override.tracks) {
                        StreamKey key = new StreamKey(p, groupIndex, track);
                        if (!streamKeys.contains(key)) streamKeys.add(key);
                    }
                }
            }
        }
        MediaItem.PlaybackProperties properties = mediaItem.playbackProperties;
        return new DownloadRequest.Builder(id, properties.uri).setMimeType(properties.mimeType)
                .setStreamKeys(streamKeys).setCustomCacheKey(properties.customCacheKey).setData(data).build();
    }

    /** The format of the first selected track (else of the first track), for a license request. */
    public Format getFormat() {
        if (trackGroups == null) {
            return null;
        }
        for (int r = 0; r < RENDERER_TYPES.length; r++) {
            for (DefaultTrackSelector.SelectionOverride override : selections.get(0).get(r)) {
                return mappedTrackInfos[0].getTrackGroups(r).get(override.groupIndex).getFormat(override.tracks[0]);
            }
        }
        TrackGroupArray groups = trackGroups[0];
        return groups.length > 0 && groups.get(0).length > 0 ? groups.get(0).getFormat(0) : null;
    }

    public void release() {
        if (mediaSource != null && callback != null) {
            mediaSource.releaseSource(caller);
        }
        callback = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
