/*
 * Holds the player configuration and derives playback settings from it, such as codec priorities,
 * time-shift depth, license key, device description and tunneling. Replacing the whole
 * configuration, or only its source configuration, emits a configuration-updated event. The other
 * values are either constants or are read again on each access.
 */
package com.bitmovin.player.config.service

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import com.bitmovin.player.config.PlayerConfiguration
import com.bitmovin.player.config.media.SourceConfiguration
import com.bitmovin.player.config.vr.VRContentType
import com.bitmovin.player.core.PlayerComponent
import com.bitmovin.player.events.bus.EventEmitter
import com.bitmovin.player.util.AndroidVersion

internal open class PlayerConfigService(
    private val context: Context,
    private val eventEmitter: EventEmitter
) : PlayerComponent(), ConfigService {

    override var playerConfiguration: PlayerConfiguration = PlayerConfiguration()
        set(value) {
            field = value
            notifyConfigurationUpdated(playerConfiguration, eventEmitter)
        }

    /**
     * The source configuration lives inside the player configuration and is changed in place
     * without going through that property's setter, so the update event has to be emitted here
     * explicitly.
     */
    override var sourceConfiguration: SourceConfiguration?
        set(value) {
            playerConfiguration.sourceConfiguration = value
            notifyConfigurationUpdated(playerConfiguration, eventEmitter)
        }
        get() = playerConfiguration.sourceConfiguration

    /**
     * The first source item's priority wins over the playback configuration's priority; when
     * neither is set, an empty array is returned.
     */
    override val videoCodecPriority: Array<String>
        get() {
            sourceConfiguration?.firstSourceItem?.videoCodecPriority?.let {
                return it
            }

            playerConfiguration.playbackConfiguration?.videoCodecPriority?.let {
                return it
            }

            return arrayOf()
        }

    override val audioCodecPriority: Array<String>
        get() {
            // Unlike the video priority, this reads the player configuration's source item rather
            // than the source configuration's first item.
            playerConfiguration.sourceItem?.audioCodecPriority?.let {
                return it
            }

            playerConfiguration.playbackConfiguration?.audioCodecPriority?.let {
                return it
            }

            return arrayOf()
        }

    override val licenseUrl = "https://licensing.player.example/licensing"
    override val requestTimeout = 30.0
    override val bufferDuration = 10.0
    override val bandwidthLimit = 40000
    override val dvrWindowOffset = 0.0
    override val timeShiftLimit = 86400.0
    override val minTimeShiftBufferDepth: Double
        get() = playerConfiguration.liveConfiguration?.minTimeShiftBufferDepth ?: -40.0
    override val packageName: String
        get() = context.applicationContext.packageName
    override val licenseKey: String?
        get() {
            return playerConfiguration.key ?: getLicenseKey(context)
        }

    open val deviceType: String
        get() {
            // Checked before the UI mode, so a device with this feature reports "firetv" even when
            // its UI mode is television.
            if (context.packageManager.hasSystemFeature("amazon.hardware.fire_tv")) {
                return "firetv"
            }
            val uiModeService = context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager?
            val modeType = uiModeService?.currentModeType

            return when (modeType) {
                Configuration.UI_MODE_TYPE_TELEVISION -> "tv"
                Configuration.UI_MODE_TYPE_CAR -> "car"
                Configuration.UI_MODE_TYPE_WATCH -> "watch"
                else -> "generic"
            }
        }

    /**
     * Computed once when the service is constructed, so later UI mode changes aren't reflected.
     */
    override val deviceInfo = "$deviceType:${AndroidVersion.sdkInt()}"

    override val isTunnelingEnabled: Boolean
        get() {
            val vrConfiguration = playerConfiguration.sourceItem?.vrConfiguration
            // With no source item or VR configuration the content type is null, which is not NONE,
            // so isVR is true and tunneling is reported off.
            val isVR = vrConfiguration?.vrContentType != VRContentType.NONE

            return !isVR && (playerConfiguration.playbackConfiguration?.isTunneledPlaybackEnabled ?: false)
        }
}
