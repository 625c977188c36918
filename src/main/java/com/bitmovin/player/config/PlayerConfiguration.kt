/*
 * The root configuration handed to the player. It holds the license key, the source and one
 * sub-configuration per area. Most sub-configurations start as fresh defaults, while cast,
 * advertising, network and source start as null. sourceItem is a shortcut to the source
 * configuration's first item.
 */
package com.bitmovin.player.config

import com.bitmovin.player.config.advertising.AdvertisingConfiguration
import com.bitmovin.player.config.buffer.BufferConfiguration
import com.bitmovin.player.config.live.LiveConfiguration
import com.bitmovin.player.config.media.SourceConfiguration
import com.bitmovin.player.config.media.SourceItem
import com.bitmovin.player.config.network.NetworkConfiguration

class PlayerConfiguration : Configuration() {
    /**
     * The license key; when null, the key is read from the app manifest.
     */
    var key: String? = null
    /**
     * With no source configuration, sourceItem is null.
     */
    var sourceConfiguration: SourceConfiguration? = null
    /**
     * Each PlayerConfiguration creates its own sub-configuration objects, so changing one
     * instance's settings does not affect another's.
     */
    var styleConfiguration = StyleConfiguration()
    var playbackConfiguration = PlaybackConfiguration()
    var adaptationConfiguration = AdaptationConfiguration()
    var bufferConfiguration = BufferConfiguration()
    var liveConfiguration = LiveConfiguration()
    var tweaksConfiguration = TweaksConfiguration()
    var remoteControlConfiguration = RemoteControlConfiguration()
    /**
     * Null here skips the cast stylesheet fallback when the receiver configuration is sent.
     */
    var castConfiguration: CastConfiguration? = null
    var advertisingConfiguration: AdvertisingConfiguration? = null
    var networkConfiguration: NetworkConfiguration? = null

    /**
     * The first item of the source configuration.
     */
    val sourceItem: SourceItem?
        get() = sourceConfiguration?.firstSourceItem
}
