package com.bitmovin.player.latency;

import com.bitmovin.player.config.live.LowLatencySynchronizationConfiguration;
import com.bitmovin.player.core.StartedState;
import com.bitmovin.player.core.time.TimeService;
import com.bitmovin.player.cast.control.PlaybackService;

/**
 * All times, latencies and offsets are in seconds. Catch-up speeds playback up when latency is
 * above target, and fallback slows it down when latency is below target. setPlayer has to precede
 * calls that query player state.
 */
public interface LiveLatencyController extends StartedState, TimeService {
    /**
     * Sets the player whose live latency is controlled.
     */
    void setPlayer(PlaybackService player);

    /**
     * Returns the offset of the live edge in seconds.
     *
     * @return 0 if the content is not live or no timeline is available.
     */
    double getLiveEdgeOffset();

    /**
     * Gets the configuration for catch-up synchronization.
     *
     * When the player is behind its target latency, it uses catch-up synchronization to increase
     * playback rate to gradually reduce the latency.
     *
     * @return The catch-up configuration settings, or null if not set.
     */
    LowLatencySynchronizationConfiguration getCatchupConfiguration();

    /**
     * Gets the current time of the playback in seconds.
     *
     * @return The current time in seconds, or 0 if not applicable.
     */
    double getCurrentTime();

    /**
     * Gets the duration of the playback in seconds.
     *
     * @return The duration of the playback in seconds or {@code Double.POSITIVE_INFINITY}.
     */
    double getDuration();

    /**
     * Gets the configuration for fallback synchronization.
     *
     * When the player is ahead of its target latency, the player uses fallback synchronization
     * to change the playback rate to gradually increase the latency.
     *
     * @return The fallback configuration settings, or null if not set.
     */
    LowLatencySynchronizationConfiguration getFallbackConfiguration();

    /**
     * Gets the player's live latency in seconds.
     */
    double getLatency();

    /**
     * Gets the maximum time shift.
     *
     * @return The maximum time shift in seconds, or 0 if time shift is not enabled.
     */
    double getMaxTimeShift();

    /**
     * Returns a target latency.
     */
    double getTargetLatency();

    /**
     * Gets the live time shift.
     */
    double getTimeShift();

    /**
     * Sets the configuration for catch-up synchronization.
     *
     * @param catchupConfiguration An object containing catch-up synchronization settings.
     */
    void setCatchupConfiguration(LowLatencySynchronizationConfiguration catchupConfiguration);

    /**
     * Sets the configuration for fallback synchronization.
     *
     * @param fallbackConfiguration An object containing fallback synchronization settings.
     */
    void setFallbackConfiguration(LowLatencySynchronizationConfiguration fallbackConfiguration);

    /**
     * Sets the target latency for low latency live playback.
     *
     * @param targetLatency The target latency in seconds.
     * @see #getLatency
     */
    void setTargetLatency(double targetLatency);
}
