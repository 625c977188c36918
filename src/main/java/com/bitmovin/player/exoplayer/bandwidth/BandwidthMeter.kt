/*
 * Holds two bandwidth tuning values as plain mutable properties that callers set before handing
 * the meter on.
 */
package com.bitmovin.player.exoplayer.bandwidth

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter

/**
 * The bandwidth estimate handed to the player and its data sources: it starts at [startupBitrate]
 * (bits per second); [bandwidthEstimateWeightLimit] bounds how much measured traffic weighs.
 */
class BandwidthMeter : com.google.android.exoplayer2.upstream.BandwidthMeter {
    /**
     * Starts from the engine's default initial estimate unless a caller overrides it.
     */
    var startupBitrate: Long = DefaultBandwidthMeter.DEFAULT_INITIAL_BITRATE_ESTIMATE
    var bandwidthEstimateWeightLimit: Int = 2000
}
