// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): the policy
// the player asks whether to load more media and when buffering is enough to play.
package com.google.android.exoplayer2;

/**
 * Declares only part of ExoPlayer's LoadControl, which also has onPrepared, onTracksSelected,
 * onReleased and getAllocator.
 */
public interface LoadControl {
    long getBackBufferDurationUs();

    boolean shouldContinueLoading(long playbackPositionUs, long bufferedDurationUs, float playbackSpeed);

    boolean shouldStartPlayback(long bufferedDurationUs, float playbackSpeed, boolean rebuffering);

    /** The player stopped or dropped its source: its buffer is gone. */
    void onStopped();
}
