package com.bitmovin.player.cast;

import com.bitmovin.player.util.TimeUtils;
import com.google.android.gms.cast.MediaInfo;

/**
 * Reads a cast MediaInfo's stream duration, treating a negative value as live and zero or negative
 * as unknown.
 */
public final class MediaInfoDurations {
    public static final double getStreamDurationSeconds(MediaInfo mediaInfo) {
        Long streamDuration = null;
        if (mediaInfo != null) {
            Long candidate = mediaInfo.getStreamDuration();
            // Only a positive duration is kept. A null MediaInfo, zero or a negative live value
            // all lead to a return of 0.
            streamDuration = candidate.longValue() > 0 ? candidate : null;
        }

        if (streamDuration == null) {
            return 0;
        }

        return TimeUtils.millisecondsToSeconds(streamDuration);
    }

    public static final boolean isLiveStream(MediaInfo mediaInfo) {
        return mediaInfo != null && mediaInfo.getStreamDuration() < 0;
    }
}
