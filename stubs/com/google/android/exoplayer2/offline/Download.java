// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): the state of
// one download request, with its progress.
package com.google.android.exoplayer2.offline;

import com.google.android.exoplayer2.C;

public final class Download {
    public static final int STATE_QUEUED = 0;
    public static final int STATE_STOPPED = 1;
    public static final int STATE_DOWNLOADING = 2;
    public static final int STATE_COMPLETED = 3;
    public static final int STATE_FAILED = 4;
    public static final int STATE_REMOVING = 5;

    public static final int FAILURE_REASON_NONE = 0;
    public static final int FAILURE_REASON_UNKNOWN = 1;

    /** The progress of a download, shared by the states it goes through. */
    static final class Progress {
        volatile long bytesDownloaded;
        volatile float percentDownloaded = C.PERCENTAGE_UNSET;
    }

    public final DownloadRequest request;
    public final int state;
    public final long startTimeMs;
    public final long updateTimeMs;
    public final int failureReason;
    final Progress progress;

    Download(DownloadRequest request, int state, long startTimeMs, long updateTimeMs, int failureReason, Progress progress) {
        this.request = request;
        this.state = state;
        this.startTimeMs = startTimeMs;
        this.updateTimeMs = updateTimeMs;
        this.failureReason = failureReason;
        this.progress = progress;
    }

    Download withState(int state, int failureReason) {
        return new Download(request, state, startTimeMs, System.currentTimeMillis(), failureReason, progress);
    }

    public boolean isTerminalState() {
        return state == STATE_COMPLETED || state == STATE_FAILED;
    }

    public long getBytesDownloaded() {
        return progress.bytesDownloaded;
    }

    /** 0 to 100, or C.PERCENTAGE_UNSET while the size is not known yet. */
    public float getPercentDownloaded() {
        return progress.percentDownloaded;
    }
}
