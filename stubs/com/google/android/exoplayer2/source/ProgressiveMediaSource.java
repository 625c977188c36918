// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): a source of
// one progressive file. Its timeline is one window of unknown duration until its period learns
// more from the file.
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy;
import com.google.android.exoplayer2.upstream.TransferListener;

public class ProgressiveMediaSource extends BaseMediaSource implements ProgressiveMediaPeriod.Listener {
    public static final int DEFAULT_LOADING_CHECK_INTERVAL_BYTES = 1024 * 1024;

    protected final MediaItem.PlaybackProperties playbackProperties;
    protected final DataSource.Factory dataSourceFactory;
    protected final ExtractorsFactory extractorsFactory;
    protected final DrmSessionManager drmSessionManager;
    protected final LoadErrorHandlingPolicy loadableLoadErrorHandlingPolicy;
    protected final int continueLoadingCheckIntervalBytes;
    protected TransferListener transferListener;

    public ProgressiveMediaSource(MediaItem mediaItem, DataSource.Factory dataSourceFactory,
                                  ExtractorsFactory extractorsFactory, DrmSessionManager drmSessionManager,
                                  LoadErrorHandlingPolicy loadableLoadErrorHandlingPolicy,
                                  int continueLoadingCheckIntervalBytes) {
        this.playbackProperties = mediaItem.playbackProperties;
        this.dataSourceFactory = dataSourceFactory;
        this.extractorsFactory = extractorsFactory;
        this.drmSessionManager = drmSessionManager;
        this.loadableLoadErrorHandlingPolicy = loadableLoadErrorHandlingPolicy;
        this.continueLoadingCheckIntervalBytes = continueLoadingCheckIntervalBytes;
    }

    @Override
    protected void prepareSourceInternal(TransferListener mediaTransferListener) {
        // ExoPlayer prepares the DRM session manager here and releases it along with the source;
        // this stub does neither.
        transferListener = mediaTransferListener;
        onSourceInfoRefreshed(C.TIME_UNSET, false, false);
    }

    @Override
    public void onSourceInfoRefreshed(long durationUs, boolean isSeekable, boolean isLive) {
        // Each call publishes a new timeline, even an unchanged one, and an unset duration
        // replaces a known one; ExoPlayer keeps the known duration and skips refreshes that change
        // nothing.
        Timeline.Window window = new Timeline.Window();
        window.durationUs = durationUs;
        window.isSeekable = isSeekable;
        window.isLive = window.isDynamic = isLive;
        refreshSourceInfo(new ManifestTimeline(window, durationUs));
    }

    @Override
    public MediaPeriod createPeriod(MediaPeriodId id, Allocator allocator, long startPositionUs) {
        DataSource dataSource = dataSourceFactory.createDataSource();
        if (transferListener != null) {
            dataSource.addTransferListener(transferListener);
        }
        return new ProgressiveMediaPeriod(playbackProperties.uri, dataSource, extractorsFactory, drmSessionManager,
                createDrmEventDispatcher(id), loadableLoadErrorHandlingPolicy, createEventDispatcher(id), this,
                allocator, playbackProperties.customCacheKey, continueLoadingCheckIntervalBytes);
    }

    public static class Factory implements MediaSourceFactory {
        protected final DataSource.Factory dataSourceFactory;
        protected final MediaSourceDrmHelper mediaSourceDrmHelper = new MediaSourceDrmHelper();
        /**
         * ExoPlayer's one-argument Factory starts with DefaultExtractorsFactory; this stub starts
         * with ExtractorsFactory.EMPTY.
         */
        protected ExtractorsFactory extractorsFactory = ExtractorsFactory.EMPTY;
        protected DrmSessionManager drmSessionManager;
        protected LoadErrorHandlingPolicy loadErrorHandlingPolicy = new DefaultLoadErrorHandlingPolicy();
        protected int continueLoadingCheckIntervalBytes = DEFAULT_LOADING_CHECK_INTERVAL_BYTES;
        protected String customCacheKey;
        protected Object tag;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        @Override
        public Factory setDrmSessionManager(DrmSessionManager drmSessionManager) {
            this.drmSessionManager = drmSessionManager;
            return this;
        }

        /** The item's own cache key and tag win over the factory's. */
        @Override
        public ProgressiveMediaSource createMediaSource(MediaItem mediaItem) {
            MediaItem.Builder builder = mediaItem.buildUpon();
            if (mediaItem.playbackProperties.customCacheKey == null) builder.setCustomCacheKey(customCacheKey);
            if (mediaItem.playbackProperties.tag == null) builder.setTag(tag);
            return new ProgressiveMediaSource(builder.build(), dataSourceFactory, extractorsFactory,
                    drmSessionManager != null ? drmSessionManager : mediaSourceDrmHelper.create(mediaItem),
                    loadErrorHandlingPolicy, continueLoadingCheckIntervalBytes);
        }
    }
}
