/*
 * Opens the right media-route dialog for the current cast state and keeps a router callback
 * registered for the active route selector. showDialog looks up the selected route through a
 * CastRouteController. It shows the chooser when nothing matching the selector is connected, and
 * the controller dialog otherwise. setRouteSelector must be called with a non-empty selector
 * before the chooser can list matching routes, because the selector is both handed to the chooser
 * and used to register the callback. The callback holds the manager weakly and unregisters itself
 * once the manager has been collected.
 */
package com.bitmovin.player.cast

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.mediarouter.app.MediaRouteDialogFactory
import androidx.mediarouter.media.MediaRouteSelector
import androidx.mediarouter.media.MediaRouter
import java.lang.ref.WeakReference

/**
 * Shows the media route chooser or controller dialog, depending on the selected route and the
 * current [MediaRouteSelector].
 */
class CastRouteManager(
    private val context: Context) {

    /**
     * All route queries and callback changes go through this adapter rather than through
     * MediaRouter directly.
     */
    private val router = MediaRouterAdapterFactory.create(context)

    /**
     * Starts empty, so no callback is registered until a real selector is set.
     */
    private var routeSelector = MediaRouteSelector.EMPTY

    private var dialogFactory = MediaRouteDialogFactory.getDefault()

    /**
     * One handler instance is reused, so removeCallback in setRouteSelector removes exactly what
     * addCallback registered.
     */
    private val callbackHandler = RouteCallbackHandler(this)

    /**
     * Unwraps nested ContextWrappers through baseContext until an Activity is found. It returns
     * null if the chain ends at a non-wrapper first.
     */
    private fun findActivity(): Activity? {
        var context = context
        while (context is ContextWrapper) {
            if (context is Activity) {
                return context
            }
            context = context.baseContext
        }
        return null
    }

    private fun findFragmentManager(): FragmentManager? {
        val activity = findActivity()
        // A plain Activity has no support fragment manager, so only a FragmentActivity yields one.
        return if (activity is FragmentActivity) {
            activity.supportFragmentManager
        } else null

    }

    fun showDialog(): Boolean {
        // A finishing Activity cannot host a dialog, so the call fails early with a message
        // telling the caller to update the context.
        if (context is Activity) {
            if (context.isFinishing) {
                throw IllegalStateException("Invalid Context! Ensure to call BitmovinCastManager.getInstance().updateContext(\u2026) before")
            }
        }
        val fragmentManager = findFragmentManager()
                ?: throw IllegalStateException("The activity must be a subclass of FragmentActivity")

        val route = router.getRoute()
        // The chooser is shown when the selected route is the default or Bluetooth route, or does
        // not match the selector. Otherwise the connected route gets the controller dialog.
        if (route.isDefaultOrBluetooth || !route.matchesSelector(routeSelector)) {
            // If a dialog with the same tag is already present, the method returns false instead
            // of stacking a second dialog.
            if (fragmentManager.findFragmentByTag(MEDIA_ROUTE_CHOOSER_DIALOG_FRAGMENT_TAG) != null) {
                return false
            }
            val fragment = dialogFactory.onCreateChooserDialogFragment()
            fragment.routeSelector = routeSelector
            fragment.show(fragmentManager, MEDIA_ROUTE_CHOOSER_DIALOG_FRAGMENT_TAG)
        } else {
            if (fragmentManager.findFragmentByTag(MEDIA_ROUTE_CONTROLLER_DIALOG_FRAGMENT_TAG) != null) {
                return false
            }
            val fragment = dialogFactory.onCreateControllerDialogFragment()
            fragment.show(fragmentManager, MEDIA_ROUTE_CONTROLLER_DIALOG_FRAGMENT_TAG)
        }
        return true
    }

    /**
     * Setting an equal selector does nothing. The old callback is removed only if one was
     * registered for a non-empty selector, and a new one is added only for a non-empty selector.
     */
    fun setRouteSelector(selector: MediaRouteSelector) {
        if (this.routeSelector == selector) {
            return
        }
        if (!this.routeSelector.isEmpty) {
            router.removeCallback(callbackHandler)
        }
        if (!selector.isEmpty) {
            router.addCallback(selector, callbackHandler)
        }
        this.routeSelector = selector
    }

    private companion object {

        private const val MEDIA_ROUTE_CHOOSER_DIALOG_FRAGMENT_TAG = "MediaRouteChooserDialogFragment"
        private const val MEDIA_ROUTE_CONTROLLER_DIALOG_FRAGMENT_TAG = "MediaRouteControllerDialogFragment"
    }

    /**
     * Each route or provider event only checks whether the manager still exists. Once it has been
     * collected, the next event unregisters this callback.
     */
    private class RouteCallbackHandler(manager: CastRouteManager) : MediaRouter.Callback() {

        /**
         * A weak reference keeps the registered callback from holding the manager reachable.
         */
        private val manager = WeakReference(manager)

        /**
         * Removal happens lazily, on the first router event after the manager is gone.
         */
        private fun removeCallbackIfGone(router: MediaRouter) {
            if (manager.get() == null) {
                router.removeCallback(this)
            }
        }

        override fun onProviderAdded(router: MediaRouter, provider: MediaRouter.ProviderInfo) {
            removeCallbackIfGone(router)
        }

        override fun onProviderChanged(router: MediaRouter, provider: MediaRouter.ProviderInfo) {
            removeCallbackIfGone(router)
        }

        override fun onProviderRemoved(router: MediaRouter, provider: MediaRouter.ProviderInfo) {
            removeCallbackIfGone(router)
        }

        override fun onRouteAdded(router: MediaRouter, info: MediaRouter.RouteInfo) {
            removeCallbackIfGone(router)
        }

        override fun onRouteChanged(router: MediaRouter, info: MediaRouter.RouteInfo) {
            removeCallbackIfGone(router)
        }

        override fun onRouteRemoved(router: MediaRouter, info: MediaRouter.RouteInfo) {
            removeCallbackIfGone(router)
        }

    }
}
