/*
 * Handles one content's license through OfflineStorage. downloadLicense posts a key request to the
 * Widevine license URL on the executor and stores the reply. The duration query reads the stored
 * expiry, and releaseLicense deletes the stored copy. Results reach the listener only through
 * post, on the main thread, and stop once release has run.
 */
package com.bitmovin.player.offline.service

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.bitmovin.player.LicenseInformationException
import com.bitmovin.player.NoConnectionException
import com.bitmovin.player.api.event.data.ErrorEvent
import com.bitmovin.player.config.drm.WidevineConfiguration
import com.bitmovin.player.offline.DrmLicenseInformation
import com.bitmovin.player.offline.OfflineContent
import com.bitmovin.player.offline.OfflineContentManagerListener
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ExecutorService

/**
 * Fetches, renews, checks and releases the offline DRM license of one content. A license names
 * its key id and when it expires ("kid=...", "expires=<epoch ms>", one a line).
 */
internal class LicenseManager(
    private val offlineContent: OfflineContent,
    private val listener: OfflineContentManagerListener,
    context: Context,
    private val offlineStorage: OfflineStorage,
    private val executor: ExecutorService,
) {
    private val mainHandler = Handler(Looper.getMainLooper())
    @Volatile
    private var released = false

    @Throws(NoConnectionException::class)
    fun downloadLicense(renew: Boolean) {
        // Content without a Widevine configuration or license URL returns quietly, with no
        // callback.
        val licenseUrl = offlineContent.sourceItem.getDrmConfiguration(WidevineConfiguration.UUID)?.licenseUrl ?: return
        // Checked before queuing, so a missing connection throws to the caller instead of being
        // reported later.
        offlineStorage.requireConnection()
        executor.execute {
            try {
                // A renewal asks again for the key id of the stored license.
                val keyId = offlineStorage.readLicense(offlineContent)?.takeIf { renew }?.let { fields(it)["kid"] }
                    ?: offlineContent.contentID
                // Example: with renew true and a stored license holding "kid=k1", the request body
                // is "k1". Without renewal, a stored license or a kid line, the body is the
                // content id. The reply replaces the stored license.
                offlineStorage.writeLicense(offlineContent, postKeyRequest(licenseUrl, keyId.toByteArray()))
                post { listener.onDrmLicenseUpdated(offlineContent.sourceItem) }
            } catch (e: IOException) {
                // Only IOException is caught, so a non-2xx status or a timeout becomes error 4000
                // on the main thread.
                post { listener.onError(offlineContent.sourceItem, ErrorEvent(4000, "DRM license request failed: ${e.message}")) }
            }
        }
    }

    /** Null when no license is stored. */
    @Throws(LicenseInformationException::class)
    fun getRemainingOfflineLicenseDuration(): DrmLicenseInformation? {
        val license = offlineStorage.readLicense(offlineContent) ?: return null
        // Example: an expiry 90,500 ms ahead gives 90 s, since integer division drops the rest; an
        // expiry already passed is clamped to 0 instead of going negative.
        val remainingSeconds = (expiryOf(license) - System.currentTimeMillis()).coerceAtLeast(0) / 1000
        return DrmLicenseInformation(remainingSeconds, remainingSeconds)
    }

    fun releaseLicense() {
        if (offlineStorage.deleteLicense(offlineContent)) {
            post { listener.onDrmLicenseRemoved(offlineContent.sourceItem) }
        }
    }

    fun release() {
        // A request already running still stores its reply, but its callback is dropped by the
        // check in post.
        released = true
        mainHandler.removeCallbacksAndMessages(null)
    }

    private fun post(callback: () -> Unit) {
        // The flag is read when the message runs, which covers posts made after
        // removeCallbacksAndMessages.
        mainHandler.post { if (!released) callback() }
    }

    private fun postKeyRequest(licenseUrl: String, keyRequest: ByteArray): ByteArray {
        val connection = URL(Uri.parse(licenseUrl).toString()).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.connectTimeout = 8000
            connection.readTimeout = 8000
            connection.outputStream.use { it.write(keyRequest) }
            if (connection.responseCode !in 200..299) throw IOException("HTTP ${connection.responseCode} for $licenseUrl")
            return connection.inputStream.use { it.readBytes() }
        } finally {
            connection.disconnect()
        }
    }

    companion object {
        /**
         * Example: "kid=a=b" plus a line "note" gives kid mapped to "a=b". Lines without '=' are
         * skipped, and a repeated key keeps its last value.
         */
        private fun fields(license: ByteArray): Map<String, String> =
            String(license).lines().filter { it.contains('=') }.associate { it.substringBefore('=') to it.substringAfter('=') }

        @JvmStatic
        @Throws(LicenseInformationException::class)
        fun expiryOf(license: ByteArray): Long =
            fields(license)["expires"]?.toLongOrNull() ?: throw LicenseInformationException("The license names no expiry")
    }
}
