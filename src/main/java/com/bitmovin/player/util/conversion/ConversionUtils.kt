/*
 * Helpers for putting strings into JavaScript calls and for running work on a Handler's thread.
 */
package com.bitmovin.player.util.conversion

import android.os.Handler
import com.bitmovin.player.util.handler.HandlerUtils
import java.net.URLEncoder

internal object ConversionUtils {
    /**
     * Encodes every character but letters, digits and ".-*_", spaces as %20, so the result reads
     * back with JavaScript's decodeURIComponent and holds no quote.
     */
    fun encodeUrl(value: String): String = URLEncoder.encode(value, "UTF-8").replace("+", "%20")

    /**
     * Leaves the choice between running at once and posting to HandlerUtils.runOn. The handler may
     * be null.
     */
    fun runOnHandler(handler: Handler?, block: () -> Unit) = HandlerUtils.runOn(handler, block)

    /**
     * Posts even when called on the handler's thread.
     */
    fun postToHandler(handler: Handler, task: Runnable) {
        handler.post(task)
    }
}
