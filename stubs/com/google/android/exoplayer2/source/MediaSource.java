// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): a source of
// media. Prepared by the player, it reports its timeline (loaded from its manifest) and creates the
// period that the player plays.
package com.google.android.exoplayer2.source;

import android.os.Handler;

import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.drm.DrmSessionEventListener;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.IOException;

public interface MediaSource {
    /** Told of every new timeline, on the looper of the thread that prepared the source. */
    interface MediaSourceCaller {
        void onSourceInfoRefreshed(MediaSource source, Timeline timeline);
    }

    final class MediaPeriodId {
        /** The uid of the timeline period (its index in the stand-in's timelines). */
        public final Object periodUid;

        public MediaPeriodId(Object periodUid) {
            this.periodUid = periodUid;
        }

        /**
         * Ids are equal here whenever their period uids are equal; ExoPlayer's ids also compare
         * the window sequence number and the ad group and ad indices.
         */
        @Override
        public boolean equals(Object o) {
            return o instanceof MediaPeriodId && periodUid.equals(((MediaPeriodId) o).periodUid);
        }

        @Override
        public int hashCode() {
            return periodUid.hashCode();
        }
    }

    void addEventListener(Handler handler, MediaSourceEventListener eventListener);

    void removeEventListener(MediaSourceEventListener eventListener);

    void addDrmEventListener(Handler handler, DrmSessionEventListener eventListener);

    void removeDrmEventListener(DrmSessionEventListener eventListener);

    void prepareSource(MediaSourceCaller caller, TransferListener mediaTransferListener);

    /** Throws the error that stopped the source from loading its manifest, if any. */
    void maybeThrowSourceInfoRefreshError() throws IOException;

    MediaPeriod createPeriod(MediaPeriodId id, Allocator allocator, long startPositionUs);

    void releasePeriod(MediaPeriod mediaPeriod);

    void releaseSource(MediaSourceCaller caller);
}
