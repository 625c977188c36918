/*
 * Puts the making of platform and library objects behind one interface. DispatcherProviders holds
 * the default implementation, which builds each object straight from its constructor or factory.
 */
package com.bitmovin.player.util

import com.bitmovin.player.offline.OffThreadDownloadHelper
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import com.google.android.exoplayer2.RenderersFactory
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.gms.cast.framework.CastContext
import kotlinx.coroutines.MainCoroutineDispatcher

/**
 * Makes the player's dispatchers, engine builders and the intents it hands to the system.
 */
interface DispatcherProvider {
    fun createDispatcher(looper: Looper, name: String): MainCoroutineDispatcher

    fun createSimpleExoPlayer(context: Context, renderersFactory: RenderersFactory): SimpleExoPlayer.Builder

    fun createIntent(context: Context, cls: Class<*>): Intent

    /**
     * Nullable, so an implementation may give no WebView and callers must handle that.
     */
    fun createWebView(context: Context): WebView?

    fun createCastContext(context: Context): CastContext

    /**
     * The only member with a default body, so implementations need not override it.
     */
    fun createOffThreadDownloadHelper(): OffThreadDownloadHelper = OffThreadDownloadHelper()
}
