/*
 * Live playback settings: the starting offset from the live edge, the smallest time shift window,
 * and optional low latency settings.
 */
package com.bitmovin.player.config.live

import com.bitmovin.player.config.Configuration

class LiveConfiguration : Configuration() {
    /**
     * Seconds behind the live edge where playback starts; negative for the player's default.
     */
    var liveEdgeOffset = -1.0

    /**
     * The smallest time shift window (negative seconds) that counts as seekable.
     */
    var minTimeShiftBufferDepth = -40.0
    /**
     * Null means no low latency settings are applied.
     */
    var lowLatencyConfiguration: LowLatencyConfiguration? = null
}
