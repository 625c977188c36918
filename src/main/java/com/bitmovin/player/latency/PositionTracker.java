/*
 * An immutable pair of anchor values; its package-private fields are read directly by
 * LiveEdgeCalculator in the same package.
 */
package com.bitmovin.player.latency;

/**
 * A playback position anchored to the wall-clock time at which it was seen.
 */
public class PositionTracker {
    final long anchorPositionMs;
    final long anchorUnixTimeMs;

    public PositionTracker(long anchorPositionMs, long anchorUnixTimeMs) {
        this.anchorPositionMs = anchorPositionMs;
        this.anchorUnixTimeMs = anchorUnixTimeMs;
    }
}
