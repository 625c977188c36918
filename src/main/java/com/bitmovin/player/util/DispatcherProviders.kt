/*
 * Holds the single default DispatcherProvider, and get() always returns that same instance.
 */
package com.bitmovin.player.util

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import com.google.android.exoplayer2.RenderersFactory
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.gms.cast.framework.CastContext
import kotlinx.coroutines.android.asCoroutineDispatcher

object DispatcherProviders {
    private val default = object : DispatcherProvider {
        // Coroutines on this dispatcher run on the given looper's thread, and the name labels the
        // dispatcher.
        override fun createDispatcher(looper: Looper, name: String) = Handler(looper).asCoroutineDispatcher(name)

        override fun createSimpleExoPlayer(context: Context, renderersFactory: RenderersFactory) =
            SimpleExoPlayer.Builder(context, renderersFactory)

        override fun createIntent(context: Context, cls: Class<*>) = Intent(context, cls)

        override fun createWebView(context: Context): WebView? = WebView(context)

        // Cast keeps one context per app, so every call returns the same shared instance.
        override fun createCastContext(context: Context): CastContext = CastContext.getSharedInstance(context)
    }

    @JvmStatic
    fun get(): DispatcherProvider = default
}
