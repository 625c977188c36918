// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): the
// default buffering policy. It loads until the buffer holds maxBufferUs, then waits until it drops
// below minBufferUs; playback starts once bufferForPlaybackUs (after a stall,
// bufferForPlaybackAfterRebufferUs) is buffered. Subclasses may change the durations at any time.
package com.google.android.exoplayer2;

public class DefaultLoadControl implements LoadControl {
    public static final int DEFAULT_MIN_BUFFER_MS = 50_000;
    public static final int DEFAULT_MAX_BUFFER_MS = 50_000;
    public static final int DEFAULT_BUFFER_FOR_PLAYBACK_MS = 2_500;
    public static final int DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS = 5_000;
    public static final int DEFAULT_BACK_BUFFER_DURATION_MS = 0;

    protected long minBufferUs = DEFAULT_MIN_BUFFER_MS * 1000L;
    protected long maxBufferUs = DEFAULT_MAX_BUFFER_MS * 1000L;
    protected long bufferForPlaybackUs = DEFAULT_BUFFER_FOR_PLAYBACK_MS * 1000L;
    protected long bufferForPlaybackAfterRebufferUs = DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS * 1000L;
    protected long backBufferDurationUs = DEFAULT_BACK_BUFFER_DURATION_MS * 1000L;

    private boolean isLoading;

    public DefaultLoadControl() {}

    @Override
    public long getBackBufferDurationUs() {
        return backBufferDurationUs;
    }

    @Override
    public boolean shouldContinueLoading(long playbackPositionUs, long bufferedDurationUs, float playbackSpeed) {
        // Uses buffered time alone; the library also stops loading once its byte target is reached
        // and raises the minimum buffer for playback speeds above 1.
        if (bufferedDurationUs < Math.min(minBufferUs, maxBufferUs)) {
            isLoading = true;
        } else if (bufferedDurationUs >= maxBufferUs) {
            isLoading = false;
        }
        return isLoading;
    }

    @Override
    public boolean shouldStartPlayback(long bufferedDurationUs, float playbackSpeed, boolean rebuffering) {
        long needed = rebuffering ? bufferForPlaybackAfterRebufferUs : bufferForPlaybackUs;
        return bufferedDurationUs >= Math.min(needed, maxBufferUs);
    }

    @Override
    public void onStopped() {
        reset(true);
    }

    /** Forgets whether loading was under way, so the next check starts afresh. */
    public void reset(boolean resetAllocator) {
        // resetAllocator is ignored because this stub holds no allocator; the library also resets
        // its allocator when the flag is true.
        isLoading = false;
    }
}
