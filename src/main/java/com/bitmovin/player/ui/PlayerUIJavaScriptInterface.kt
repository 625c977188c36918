/*
 * Forwards the page's calls to a PlayerUIListener. The listener is read inside each launched
 * block, so a dispose that happens before the block runs drops the call. The player arguments are
 * not used.
 */
package com.bitmovin.player.ui

import android.webkit.JavascriptInterface
import com.bitmovin.player.BitmovinPlayer
import com.bitmovin.player.BitmovinPlayerView
import com.bitmovin.player.util.ScopeContext
import com.bitmovin.player.util.coroutines.CoroutineScopeFactory
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The page's "Android" object. The page calls it on the WebView's bridge thread; each call is
 * handed to the UI listener in the scope made from [scopeContext] (the main thread). After
 * [dispose] calls are dropped.
 */
internal class PlayerUIJavaScriptInterface(
    @Suppress("UNUSED_PARAMETER") player: BitmovinPlayer,
    private val playerView: BitmovinPlayerView,
    private var listener: PlayerUIListener?,
    @Suppress("UNUSED_PARAMETER") playerApi: BitmovinPlayer,
    scopeContext: ScopeContext,
) {
    private val scope = CoroutineScopeFactory.create(scopeContext)

    @JavascriptInterface
    fun uiReady() {
        scope.launch { listener?.uiReady() }
    }

    /**
     * The page measures in CSS pixels; the view compares touches in device pixels.
     */
    @JavascriptInterface
    fun setUiSizes(head: Double, bottom: Double) {
        // Density is read on the bridge thread, before launching. At density 2.0, head 40 and
        // bottom 50 become 80 and 100.
        val density = playerView.resources.displayMetrics.density
        scope.launch { listener?.setUiSizes(head * density, bottom * density) }
    }

    fun dispose() {
        listener = null
        // Cancelling drops calls that are launched but not yet run, and clearing the listener
        // stops any later block from reaching it.
        scope.cancel()
    }
}
