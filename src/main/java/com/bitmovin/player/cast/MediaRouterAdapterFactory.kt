/*
 * Wraps the MediaRouter for a context in an adapter typed as CastRouteController.
 */
package com.bitmovin.player.cast

import android.content.Context
import androidx.mediarouter.media.MediaRouter

object MediaRouterAdapterFactory {
    fun create(context: Context): CastRouteController {
        val mediaRouter = MediaRouter.getInstance(context)
        return MediaRouterAdapterImpl(mediaRouter)
    }
}
