package com.bitmovin.player.config.live

import com.bitmovin.player.config.Configuration

/**
 * Beyond [playbackRateThreshold] seconds off the target latency, playback runs at [playbackRate];
 * beyond [seekThreshold] seconds, it seeks.
 */
class LowLatencySynchronizationConfiguration(
    var playbackRateThreshold: Double,
    var seekThreshold: Double,
    var playbackRate: Float,
) : Configuration()
