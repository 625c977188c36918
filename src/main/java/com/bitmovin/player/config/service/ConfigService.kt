/*
 * Declares what the player's components read from configuration: the player and source
 * configurations, which may be replaced, and read-only values derived from them such as timeouts,
 * buffer limits and codec priorities.
 */
package com.bitmovin.player.config.service

import com.bitmovin.player.config.PlayerConfiguration
import com.bitmovin.player.config.media.SourceConfiguration
import com.bitmovin.player.core.track.TrackSelectorSettings

/**
 * The player's configuration and the settings derived from it; see [PlayerConfigService].
 */
interface ConfigService {
    var playerConfiguration: PlayerConfiguration
    var sourceConfiguration: SourceConfiguration?
    val videoCodecPriority: Array<String>
    val audioCodecPriority: Array<String>
    val licenseUrl: String
    val requestTimeout: Double
    val bufferDuration: Double
    val bandwidthLimit: Int
    val minTimeShiftBufferDepth: Double
    val dvrWindowOffset: Double
    val timeShiftLimit: Double
    val packageName: String
    val licenseKey: String?
    val deviceInfo: String
    val isTunnelingEnabled: Boolean
    fun isRunning(): Boolean

    /**
     * The default passes only the tunneling flag on to TrackSelectorSettings.
     */
    fun trackSelectorSettings(): TrackSelectorSettings = TrackSelectorSettings(isTunnelingEnabled)
}
