/*
 * Requests an item's ad tag from the IMA SDK. Each load creates a new AdsLoader on the display
 * container and keeps it for release, then sets the item to LOADING. On success it stores and
 * initialises the returned AdsManager before setting LOADED, which wakes the schedulers' state
 * listeners. SDK errors are passed on with the item, error code, message and the item's
 * configuration, and the item's state is not changed on that path.
 */
package com.bitmovin.player.ads

import android.content.Context
import com.bitmovin.player.config.service.ConfigService
import com.bitmovin.player.events.bus.EventEmitter
import com.bitmovin.player.latency.LiveLatencyController
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer
import com.google.ads.interactivemedia.v3.api.AdsLoader
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory

/**
 * Loads an item's ad tag through the ads SDK: LOADING, then LOADED with the SDK's ads manager, or
 * an error to the listener.
 */
internal class ImaAdLoader(
    private val context: Context,
    private val eventEmitter: EventEmitter,
    private val configService: ConfigService,
    private val timeService: LiveLatencyController,
    private val container: AdDisplayContainer?,
) : AdLoader {
    private var listener: AdErrorListener? = null
    private val loaders = mutableListOf<AdsLoader>()

    override fun load(adItem: ScheduledAdItem?) {
        // A null item is ignored, and no loader is created for it.
        adItem ?: return
        val factory = ImaSdkFactory.getInstance()
        adItem.setState(AdItemState.LOADING)
        // Kept in loaders so release can free every loader created so far.
        val loader = factory.createAdsLoader(context, container).also { loaders.add(it) }
        loader.addAdsLoadedListener { event ->
            val manager = event.adsManager
            adItem.markLoaded(manager)
            manager.init()
            // LOADED is set only after markLoaded and init, so listeners that react to it find the
            // manager already in place.
            adItem.setState(AdItemState.LOADED)
        }
        loader.addAdErrorListener { event ->
            listener?.onError(adItem, event.error.errorCodeNumber, event.error.message, adItem.adConfiguration)
        }
        loader.requestAds(factory.createAdsRequest().apply { adTagUrl = adItem.currentAdTag() })
    }

    override fun setListener(listener: AdErrorListener?) {
        this.listener = listener
    }

    /**
     * Loaders are released and forgotten, and the error listener stays set.
     */
    override fun release() {
        loaders.forEach { it.release() }
        loaders.clear()
    }
}
