package com.bitmovin.player.util.extensions

import com.bitmovin.player.config.drm.WidevineConfiguration
import com.bitmovin.player.config.network.HttpRequestType
import com.bitmovin.player.config.network.NetworkConfiguration
import com.bitmovin.player.exoplayer.upstream.DownloadLoader
import com.bitmovin.player.playback.datasource.CustomHttpDataSourceFactory
import com.bitmovin.player.playback.datasource.HttpRequestConfig
import com.bitmovin.player.playback.datasource.MetricsHttpDataSourceFactory
import com.bitmovin.player.playback.drm.DrmLicenseCallback
import com.google.android.exoplayer2.drm.MediaDrmCallback
import com.google.android.exoplayer2.upstream.HttpDataSource

internal object WidevineCallbackFactory {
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
        val httpDataSourceFactory = CustomHttpDataSourceFactory(userAgent, null, 8000, 8000, false, true)
        val licenseDataSourceFactory = HttpDataSource.Factory {
            httpDataSourceFactory.createDataSource().apply {
                drmConfiguration.httpHeaders?.forEach { (name, value) -> setRequestProperty(name, value) }
            }
        }
        val requestConfig = HttpRequestConfig(HttpRequestType.UNKNOWN, licenseDataSourceFactory, networkConfiguration)
        return DrmLicenseCallback(
            drmConfiguration.licenseUrl,
            MetricsHttpDataSourceFactory(HttpRequestType.UNKNOWN, requestConfig, metricsListener),
        )
    }
}
