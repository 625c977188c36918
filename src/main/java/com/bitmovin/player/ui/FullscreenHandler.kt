/*
 * isFullScreen gives the current state, which tells the caller whether a request to enter or to
 * exit applies.
 */
package com.bitmovin.player.ui

/**
 * Given by the app: switches its screen into and out of fullscreen for the player view, which
 * hands on its lifecycle.
 */
interface FullscreenHandler {
    fun isFullScreen(): Boolean
    fun onFullscreenRequested()
    fun onFullscreenExitRequested()
    fun onResume()
    fun onPause()
    fun onDestroy()
}
