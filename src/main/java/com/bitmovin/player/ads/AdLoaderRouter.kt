/*
 * Sends each ad load to the loader registered for the ad's current source type. All loaders report
 * errors to one shared listener. If the failed item can waterfall, that listener resets it to
 * NOT_LOADED and loads it again through this router, which picks the loader again from the item's
 * source type. Otherwise the item is marked ERROR and the error goes to the listener set from
 * outside.
 */
package com.bitmovin.player.ads

import com.bitmovin.player.config.advertising.AdSourceType

internal class AdLoaderRouter(
    private val loaders: Map<AdSourceType, AdLoader>,
) : AdLoader {
    private var listener: AdErrorListener? = null

    private val loaderListener: AdErrorListener = AdErrorListener { scheduledAdItem, cause, reason, adConfig ->
        if (scheduledAdItem?.canWaterfall() == true) {
            logger.debug("failed to load ad, try waterfalling: ${scheduledAdItem.adItem.sources[scheduledAdItem.sourceIndex].tag}")
            scheduledAdItem.setState(AdItemState.NOT_LOADED)

            this.load(scheduledAdItem)
        } else {
            scheduledAdItem?.setState(AdItemState.ERROR)
            listener?.onError(scheduledAdItem, cause, reason, adConfig)
        }
    }

    init {
        loaders.forEach {
            it.value.setListener(loaderListener)
        }
    }

    override fun setListener(listener: AdErrorListener?) {
        this.listener = listener
    }

    override fun load(ad: ScheduledAdItem?) {
        // A null ad is ignored. An ad whose type has no registered loader is only logged, so no
        // error reaches the listener.
        ad ?: return
        val loader = loaders[ad.getSourceType()]
        if (loader == null) {
            logger.error("no ad loader registered for ad type ${ad.getSourceType()}")
        } else {
            loader.load(ad)
        }
    }

    override fun release() {
        loaders.forEach {
            it.value.release()
        }
        listener = null
    }
}
