/*
 * Adaptive streaming settings: preloading, rebuffering, a startup bitrate estimate, and a callback
 * that can replace the suggested video quality.
 */
package com.bitmovin.player.config

import com.bitmovin.player.config.adaptation.VideoAdaptation

class AdaptationConfiguration : Configuration() {
    /**
     * Whether the source starts loading before playback is requested.
     */
    var preload = DEFAULT_PRELOAD
    var isAllowRebuffering = true

    /**
     * Bitrate in bits per second assumed before the first measurement, or null for the default.
     */
    var startupBitrate: Int? = null
    /**
     * Null means no callback, and the suggested quality is kept.
     */
    var videoAdaptation: VideoAdaptation? = null

    companion object {
        /**
         * So a new configuration does not preload unless preload is set.
         */
        const val DEFAULT_PRELOAD = false
    }
}
