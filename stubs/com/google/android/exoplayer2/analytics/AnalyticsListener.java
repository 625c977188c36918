// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): playback
// events with the time and position at which they happened. The stand-in reports the formats it
// hands its (non-decoding) renderers and the video size they give; it draws and drops no frames.
package com.google.android.exoplayer2.analytics;

import android.view.Surface;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Timeline;

public interface AnalyticsListener {
    /**
     * ExoPlayer's EventTime also carries the current timeline, window and media period id beside
     * these; this stub keeps only these four fields.
     */
    final class EventTime {
        public final long realtimeMs;
        public final Timeline timeline;
        public final int windowIndex;
        public final long currentPlaybackPositionMs;

        public EventTime(long realtimeMs, Timeline timeline, int windowIndex, long currentPlaybackPositionMs) {
            this.realtimeMs = realtimeMs;
            this.timeline = timeline;
            this.windowIndex = windowIndex;
            this.currentPlaybackPositionMs = currentPlaybackPositionMs;
        }
    }

    default void onDecoderInputFormatChanged(EventTime eventTime, int trackType, Format format) {}

    default void onVideoSizeChanged(EventTime eventTime, int width, int height, int unappliedRotationDegrees,
                                    float pixelWidthHeightRatio) {}

    default void onRenderedFirstFrame(EventTime eventTime, Surface surface) {}

    default void onDroppedVideoFrames(EventTime eventTime, int droppedFrames, long elapsedMs) {}
}
