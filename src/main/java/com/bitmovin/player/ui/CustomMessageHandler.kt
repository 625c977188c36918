/*
 * Sends app messages to the page. Until setWebView is called, sendMessage does nothing. The JSON
 * is percent-encoded because it is placed inside a single-quoted JavaScript string.
 */
package com.bitmovin.player.ui

import android.webkit.WebView
import com.bitmovin.player.json.JsonConverter
import com.bitmovin.player.util.conversion.ConversionUtils

/**
 * Carries the app's messages to the web UI and exposes the app's object (its @JavascriptInterface
 * methods) to the page.
 */
class CustomMessageHandler(val javascriptInterface: Any?) {
    private var webView: WebView? = null

    fun setWebView(webView: WebView) {
        this.webView = webView
    }

    /**
     * Reaches the page as the event "onCustomMessage" with {message, data}. Before the web UI
     * exists, the message is dropped.
     */
    fun sendMessage(message: String, data: String?) {
        val targetWebView = webView ?: return
        val json = JsonConverter.getInstance().toJson(mapOf("message" to message, "data" to data))
        // After encoding, the argument holds no quote, backslash or line break, so the JSON text
        // cannot end the string literal early.
        val call = "fireEvent('onCustomMessage', '${ConversionUtils.encodeUrl(json)}');"
        // The script is evaluated through the WebView's handler rather than on the calling thread.
        ConversionUtils.runOnHandler(targetWebView.handler) {
            targetWebView.evaluateJavascript(call, null)
        }
    }
}
