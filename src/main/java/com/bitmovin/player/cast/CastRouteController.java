package com.bitmovin.player.cast;

import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

/**
 * Gives access to media routing: reading the current route, and adding or removing a route
 * callback for a selector.
 */
public interface CastRouteController {

    MediaRouter.RouteInfo getRoute();

    void addCallback(MediaRouteSelector selector, MediaRouter.Callback callback);

    void removeCallback(MediaRouter.Callback callback);
}
