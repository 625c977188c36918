/*
 * Marks each non-null ad item LOADING, gives it a configuration built from its
 * replace-content-duration, routes its errors to the current AdErrorListener and marks it LOADED;
 * a null item is ignored.
 */
package com.bitmovin.player.ads

import com.bitmovin.player.api.event.data.ErrorEvent
import com.bitmovin.player.api.event.listener.OnErrorListener

/**
 * An [AdLoader] that prepares ad items for playback and reports their errors to the registered [AdErrorListener].
 */
internal class AdLoadHandler : AdLoader {
    private var errorListener: AdErrorListener? = null

    @Synchronized
    override fun load(adItem: ScheduledAdItem?) {
        if (adItem == null) {
            return
        }

        adItem.setState(AdItemState.LOADING)

        val adConfiguration = DefaultAdConfiguration(adItem.adItem.replaceContentDuration)
        adItem.setAdConfiguration(adConfiguration)

        // The listener field is read when an error fires, so a listener set after load still
        // receives it.
        adItem.setOnErrorListener(OnErrorListener { event: ErrorEvent ->
            errorListener?.onError(adItem, event.code, event.message, adItem.adConfiguration)
        })

        adItem.setState(AdItemState.LOADED)
    }

    override fun setListener(listener: AdErrorListener?) {
        errorListener = listener
    }

    override fun release() {
    }
}
