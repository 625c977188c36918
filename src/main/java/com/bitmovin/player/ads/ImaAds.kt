/*
 * Models ads reported by the ad SDK. A linear ad carries its VAST media size, duration, skip
 * offset and media URL, and a non-linear ad carries a display size. Both carry shared metadata
 * such as system, advertiser, creative, delivery, survey and bitrate. The surface helper does
 * nothing.
 */
package com.bitmovin.player.ads

import android.view.SurfaceView
import com.bitmovin.player.model.advertising.Ad
import com.bitmovin.player.model.advertising.AdSurvey
import com.bitmovin.player.model.advertising.AdSystem
import com.bitmovin.player.model.advertising.Advertiser
import com.bitmovin.player.model.advertising.Creative
import com.bitmovin.player.model.advertising.MediaFileDeliveryType

internal data class LinearAd(
    val vastMediaWidth: Int,
    val vastMediaHeight: Int,
    val duration: Double,
    val id: String?,
    val skipOffset: Double?,
    val mediaFileUrl: String?,
    override val clickThroughUrl: String?,
    val metadata: AdMetadata,
) : Ad {
    /**
     * Fixed to true, and NonLinearAd returns false, so callers can branch on isLinear without
     * checking the type.
     */
    override val isLinear: Boolean
        get() = true
}

internal data class NonLinearAd(
    val width: Int,
    val height: Int,
    val id: String?,
    val mediaFileUrl: String?,
    override val clickThroughUrl: String?,
    val metadata: AdMetadata,
) : Ad {
    override val isLinear: Boolean
        get() = false
}

internal data class AdMetadata(
    val title: String?,
    val system: AdSystem,
    val adWrapperIds: Array<String>?,
    val description: String?,
    val advertiser: Advertiser,
    val creative: Creative,
    val delivery: MediaFileDeliveryType?,
    val survey: AdSurvey,
    val mediaType: String?,
    val vastMediaBitRate: Int,
    val uiFrameworkId: String?,
    val traffickingParameters: String?,
)

internal object SurfaceViewUtils {
    /**
     * Nothing is drawn on the ad surface, so there is nothing to clear.
     */
    fun clearSurface(surfaceView: SurfaceView) = Unit
}
