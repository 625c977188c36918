/*
 * Handles Widevine licenses for stored and online playback. create builds the MediaDrmCallback
 * that posts requests to the license server. fetchLicense and renewLicense build a key request and
 * send it through such a callback. restoreLicense and getLicenseDurations only read the stored
 * license's expiry through LicenseManager and send nothing.
 */
package com.bitmovin.player.util.extensions

import com.bitmovin.player.LicenseInformationException
import com.bitmovin.player.config.drm.DRMConfiguration
import com.bitmovin.player.config.drm.WidevineConfiguration
import com.bitmovin.player.config.network.HttpRequestType
import com.bitmovin.player.config.network.NetworkConfiguration
import com.bitmovin.player.exoplayer.upstream.DownloadLoader
import com.bitmovin.player.offline.service.LicenseManager
import com.bitmovin.player.playback.datasource.CustomHttpDataSourceFactory
import com.bitmovin.player.playback.datasource.HttpRequestConfig
import com.bitmovin.player.playback.datasource.MetricsHttpDataSourceFactory
import com.bitmovin.player.playback.drm.DrmLicenseCallback
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.drm.DrmSession
import com.google.android.exoplayer2.drm.ExoMediaDrm
import com.google.android.exoplayer2.drm.MediaDrmCallback
import com.google.android.exoplayer2.upstream.HttpDataSource

internal object WidevineCallbackFactory {
    const val LOG_TAG = "WidevineCallbackFactory"

    /**
     * The remaining playback and renewal durations of a stored license, in seconds; both
     * Long.MAX_VALUE while the license names no expiry, as it has not been validated.
     */
    fun getLicenseDurations(license: ByteArray, licenseUrl: String?, userAgent: String): Pair<Long, Long> {
        // When expiryOf throws, the method returns at once with both durations at their maximum,
        // so restoreLicense keeps that license.
        val expiry = try {
            LicenseManager.expiryOf(license)
        } catch (exception: LicenseInformationException) {
            return Long.MAX_VALUE to Long.MAX_VALUE
        }
        // The expiry is treated as epoch milliseconds, like currentTimeMillis. With 90,500 ms left
        // the result is 90 s, and a past expiry gives 0 rather than a negative count.
        val remainingSeconds = (expiry - System.currentTimeMillis()).coerceAtLeast(0) / 1000
        // Playback and renewal get the same remaining time.
        return remainingSeconds to remainingSeconds
    }

    /** A new license for the key of the stored one. */
    fun renewLicense(license: ByteArray, drmConfiguration: DRMConfiguration, userAgent: String): ByteArray =
        requestLicense(keyIdOf(license) ?: license, drmConfiguration, userAgent)

    /** The stored license, while it has not expired. */
    @Throws(DrmSession.DrmSessionException::class)
    fun restoreLicense(license: ByteArray, drmConfiguration: DRMConfiguration, userAgent: String): ByteArray {
        // Only the playback duration decides. Once the expiry has passed it is 0, and the license
        // is refused with a DrmSessionException.
        val (playbackDuration, _) = getLicenseDurations(license, drmConfiguration.licenseUrl, userAgent)
        if (playbackDuration <= 0) {
            throw DrmSession.DrmSessionException(IllegalStateException("The offline license has expired"))
        }
        return license
    }

    /** A license for the key of the format: its Widevine scheme data, else its id. */
    fun fetchLicense(format: Format, drmConfiguration: DRMConfiguration, userAgent: String): ByteArray {
        // Takes the first Widevine entry of the format's DRM init data that carries data. Entries
        // for other schemes and entries without data are skipped.
        val schemeData = format.drmInitData?.let { initData ->
            (0 until initData.schemeDataCount).map { initData.get(it) }
                .firstOrNull { it.matches(WidevineConfiguration.UUID) && it.data != null }?.data
        }
        // Without such data the bytes of the format id are sent instead, or an empty body when the
        // id is null.
        return requestLicense(schemeData ?: (format.id ?: "").toByteArray(), drmConfiguration, userAgent)
    }

    /**
     * Decodes the license as text lines and takes what follows the first "=" on the first line
     * starting "kid=", so "kid=abc" gives the bytes of "abc". renewLicense sends the whole license
     * when no such line exists.
     */
    private fun keyIdOf(license: ByteArray): ByteArray? = String(license).lines()
        .firstOrNull { it.startsWith("kid=") }?.substringAfter('=')?.toByteArray()

    private fun requestLicense(keyId: ByteArray, drmConfiguration: DRMConfiguration, userAgent: String): ByteArray {
        // A configuration of another type is replaced by a WidevineConfiguration built from its
        // license URL alone, so create gets the type it needs.
        val widevine = drmConfiguration as? WidevineConfiguration ?: WidevineConfiguration(drmConfiguration.licenseUrl)
        // These requests use a metrics listener that ignores everything and no network
        // configuration. The key id bytes are the request body, sent to the license URL under the
        // configuration's DRM uuid.
        return create(widevine, userAgent, { _, _ -> }, null)
            .executeKeyRequest(drmConfiguration.uuid, ExoMediaDrm.KeyRequest(keyId, drmConfiguration.licenseUrl))
    }

    /**
     * License requests go to the configuration's license URL with its HTTP headers, and are
     * reported to [metricsListener] like every other download.
     */
    fun create(
        drmConfiguration: WidevineConfiguration,
        userAgent: String,
        metricsListener: DownloadLoader.HttpMetricsListener,
        networkConfiguration: NetworkConfiguration?,
    ): MediaDrmCallback {
        // One HTTP factory is made per callback and shared by every license data source made from
        // it.
        val httpDataSourceFactory = CustomHttpDataSourceFactory(userAgent, null, 8000, 8000, false, true)
        val licenseDataSourceFactory = HttpDataSource.Factory {
            httpDataSourceFactory.createDataSource().apply {
                // Headers are set on each new data source, so every license request carries them.
                // A null header map adds none.
                drmConfiguration.httpHeaders?.forEach { (name, value) -> setRequestProperty(name, value) }
            }
        }
        // License traffic is recorded in metrics with the request type UNKNOWN.
        val requestConfig = HttpRequestConfig(HttpRequestType.UNKNOWN, licenseDataSourceFactory, networkConfiguration)
        // The callback posts to the configured license URL through the metrics-wrapped factory, so
        // each license download reaches metricsListener.
        return DrmLicenseCallback(
            drmConfiguration.licenseUrl,
            MetricsHttpDataSourceFactory(HttpRequestType.UNKNOWN, requestConfig, metricsListener),
        )
    }
}
