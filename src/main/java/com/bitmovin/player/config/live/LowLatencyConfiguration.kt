/*
 * Default low latency settings. Catch-up and fallback share thresholds of 0.5 s off the target to
 * change the rate and 5 s to seek.
 */
package com.bitmovin.player.config.live

import com.bitmovin.player.config.Configuration

/**
 * Keeps live playback [targetLatency] seconds behind the live edge: the catch-up configuration
 * applies when playback is further behind, the fallback configuration when it is closer.
 */
class LowLatencyConfiguration @JvmOverloads constructor(var targetLatency: Double = 5.0) : Configuration() {
    /**
     * With a 5 s target, playing 5.6 s behind is 0.6 s off, so the rate goes to 1.2. At 11 s
     * behind, the 6 s gap passes the 5 s seek threshold.
     */
    var catchupConfiguration = LowLatencySynchronizationConfiguration(0.5, 5.0, 1.2f)
    /**
     * Being closer than the target slows playback to 0.95 so the latency grows back toward it.
     */
    var fallbackConfiguration = LowLatencySynchronizationConfiguration(0.5, 5.0, 0.95f)
}
