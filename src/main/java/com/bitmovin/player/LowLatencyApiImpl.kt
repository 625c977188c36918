/*
 * Serves the low-latency API by reading and writing the LiveLatencyController's properties
 * directly. Values pass through unchanged in both directions: setting targetLatency to 3.0 stores
 * exactly 3.0, and a null catchup or fallback configuration is passed on as null. Any checking or
 * clamping is left to the controller.
 */
package com.bitmovin.player

import com.bitmovin.player.api.LowLatencyApi
import com.bitmovin.player.config.live.LowLatencySynchronizationConfiguration
import com.bitmovin.player.latency.LiveLatencyController

internal class LowLatencyApiImpl(private val liveLatencyController: LiveLatencyController) : LowLatencyApi {
    override val latency: Double
        get() = liveLatencyController.latency

    override var targetLatency: Double
        get() = liveLatencyController.targetLatency
        set(value) {
            liveLatencyController.targetLatency = value
        }

    override var catchupConfiguration: LowLatencySynchronizationConfiguration?
        get() = liveLatencyController.catchupConfiguration
        set(value) {
            liveLatencyController.catchupConfiguration = value
        }

    override var fallbackConfiguration: LowLatencySynchronizationConfiguration?
        get() = liveLatencyController.fallbackConfiguration
        set(value) {
            liveLatencyController.fallbackConfiguration = value
        }
}
