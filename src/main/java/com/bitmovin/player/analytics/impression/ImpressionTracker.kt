/*
 * Turns any request object into JSON and POSTs it, reporting the outcome as a Boolean. track sends
 * an impression to the URL given at construction, using the file's timeout. send takes any URL,
 * body and timeout, so other requests can reuse the same connection handling.
 */
package com.bitmovin.player.analytics.impression

import com.bitmovin.player.json.JsonConverter
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Thirty seconds, used for both the connect timeout and the read timeout when track calls send.
 */
private const val TIMEOUT_MS = 30000

/**
 * Posts impressions and licence validation requests as JSON; blocks, so it is called off the main
 * thread.
 */
internal class ImpressionTracker(private val impressionTrackingUrl: URL) {
    fun track(impression: ImpressionData): Boolean = send(impressionTrackingUrl, impression, TIMEOUT_MS)

    /**
     * True only when the server answers with a 2xx status; a refusal or a failed request is false.
     */
    fun send(url: URL, request: Any, timeoutMs: Int): Boolean = try {
        val connection = url.openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.connectTimeout = timeoutMs
            connection.readTimeout = timeoutMs
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            // use closes the stream even if writing throws. Kotlin's toByteArray encodes the JSON
            // text as UTF-8.
            connection.outputStream.use { it.write(JsonConverter.getInstance().toJson(request).toByteArray()) }
            // Reading responseCode sends the request and waits for the status line. For example,
            // 204 counts as success, while 301 or 404 count as failure.
            connection.responseCode in 200..299
        } finally {
            // Runs whether a status was read or an IOException was thrown, so the connection is
            // released on both paths.
            connection.disconnect()
        }
    } catch (e: IOException) {
        // Timeouts arrive as SocketTimeoutException, which is an IOException. Exceptions of any
        // other kind are not caught here and leave the method.
        false
    }
}
