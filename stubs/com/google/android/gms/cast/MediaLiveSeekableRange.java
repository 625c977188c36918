// Stand-in for the Cast framework (not served here): the window of a live stream that can be seeked,
// in milliseconds.
package com.google.android.gms.cast;

public class MediaLiveSeekableRange {
    private final long startTime;
    private final long endTime;

    /**
     * This stub lacks the SDK's isMovingWindow and isLiveDone.
     */
    public MediaLiveSeekableRange(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
