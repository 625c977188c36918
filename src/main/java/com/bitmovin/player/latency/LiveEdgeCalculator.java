/*
 * Adds the wall-clock time since the anchor to the anchored position: 10000 ms anchored at time
 * 1000, queried at 4000, gives 13000.
 */
package com.bitmovin.player.latency;

/**
 * The live edge moves on with the wall clock from where it was anchored.
 */
public final class LiveEdgeCalculator {
    private LiveEdgeCalculator() {
    }

    public static long calculateLiveEdge(PositionTracker tracker, long nowUnixTimeMs) {
        return tracker.anchorPositionMs + (nowUnixTimeMs - tracker.anchorUnixTimeMs);
    }
}
