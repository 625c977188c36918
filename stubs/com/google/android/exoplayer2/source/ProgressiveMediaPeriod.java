// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): the period
// of a progressive file. Its tracks are only known by extracting the file, and the stand-in
// extracts and decodes nothing, so it has no track groups and reports no duration; a load error,
// when one is reported to it, is retried up to three times.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.drm.DrmSessionEventListener;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy;
import com.google.android.exoplayer2.upstream.Loader;

import java.io.IOException;

public class ProgressiveMediaPeriod implements MediaPeriod {
    /** Told what the extraction learnt about the file. */
    public interface Listener {
        void onSourceInfoRefreshed(long durationUs, boolean isSeekable, boolean isLive);
    }

    /** One load of the file from a position. */
    public final class ExtractingLoadable {
        public final Uri uri;

        ExtractingLoadable(Uri uri) {
            this.uri = uri;
        }
    }

    public ProgressiveMediaPeriod(Uri uri, DataSource dataSource, ExtractorsFactory extractorsFactory,
                                  DrmSessionManager drmSessionManager,
                                  DrmSessionEventListener.EventDispatcher drmEventDispatcher,
                                  LoadErrorHandlingPolicy loadErrorHandlingPolicy,
                                  MediaSourceEventListener.EventDispatcher mediaSourceEventDispatcher, Listener listener,
                                  Allocator allocator, String customCacheKey, int continueLoadingCheckIntervalBytes) {}

    @Override
    public TrackGroupArray getTrackGroups() {
        return TrackGroupArray.EMPTY;
    }

    /** What to do after the errorCount-th failure of loadable. */
    public Loader.LoadErrorAction onLoadError(ExtractingLoadable loadable, long elapsedRealtimeMs, long loadDurationMs,
                                              IOException error, int errorCount) {
        // Here the count alone decides and the constructor's loadErrorHandlingPolicy is ignored;
        // ExoPlayer's period asks that policy for a retry delay and stops with a fatal error when
        // it gives none.
        return errorCount < 3 ? Loader.RETRY : Loader.DONT_RETRY;
    }
}
