package com.bitmovin.player.core.time;

/**
 * The player's playback time, in seconds.
 */
public interface TimeService {
    double getCurrentTime();

    double getDuration();
}
