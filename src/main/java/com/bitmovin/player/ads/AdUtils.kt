/*
 * Shared ad helpers: releasing an item destroys its ads manager and nulls it, so a second release
 * does nothing; the lazy logger is named after AdPlaybackController.
 */
package com.bitmovin.player.ads

import org.slf4j.Logger
import org.slf4j.LoggerFactory

internal object AdUtils {

    private val controllerLogger by lazy { LoggerFactory.getLogger(AdPlaybackController::class.java) }

    fun releaseAd(adItem: ScheduledAdItem) {
        destroyAdsManager(adItem)
    }

    fun getLogger(): Logger {
        return controllerLogger
    }

    private fun destroyAdsManager(adItem: ScheduledAdItem) {
        val manager = adItem.adsManager ?: return

        manager.destroy()
        adItem.adsManager = null
    }

}
