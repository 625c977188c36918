/*
 * Reads the player's playback clock in seconds. Live edge offset and time shift default to 0, so
 * non-live implementations supply only time, duration and running state.
 */
package com.bitmovin.player.core.time;

/**
 * The player's playback time, in seconds.
 */
public interface TimeService {
    double getCurrentTime();

    double getDuration();

    /**
     * The position of the live edge in the window; 0 for content that isn't live.
     */
    default double getLiveEdgeOffset() {
        return 0.0;
    }

    /**
     * The furthest time shift back from the live edge (negative); 0 when time shift isn't possible.
     */
    default double getMaxTimeShift() {
        return 0.0;
    }

    boolean isRunning();
}
