/*
 * Forwards each CastRouteController call unchanged to the wrapped MediaRouter. getRoute returns
 * the router's currently selected route, and callbacks are added and removed directly on it.
 */
package com.bitmovin.player.cast

import androidx.mediarouter.media.MediaRouteSelector
import androidx.mediarouter.media.MediaRouter

internal class MediaRouterAdapterImpl(private val mediaRouter: MediaRouter) : CastRouteController {
    override fun getRoute(): MediaRouter.RouteInfo {
        return mediaRouter.selectedRoute
    }

    override fun removeCallback(callback: MediaRouter.Callback) {
        mediaRouter.removeCallback(callback)
    }

    override fun addCallback(selector: MediaRouteSelector, callback: MediaRouter.Callback) {
        mediaRouter.addCallback(selector, callback)
    }
}
