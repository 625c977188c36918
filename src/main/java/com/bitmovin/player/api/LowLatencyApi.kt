/*
 * Exposes the current live latency as read-only, a writable target, and catch-up and fallback
 * synchronization settings that may each be null.
 */
package com.bitmovin.player.api

import com.bitmovin.player.config.live.LowLatencySynchronizationConfiguration

/**
 * Live latency in seconds, and how playback catches up with or falls back to the target.
 */
interface LowLatencyApi {
    val latency: Double
    var targetLatency: Double
    var catchupConfiguration: LowLatencySynchronizationConfiguration?
    var fallbackConfiguration: LowLatencySynchronizationConfiguration?
}
