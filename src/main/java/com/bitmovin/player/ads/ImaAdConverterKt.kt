/*
 * Converts an IMA SDK ad into the player's own Ad model, picking a linear or non-linear ad from
 * the IMA ad's isLinear flag. Both kinds share metadata copied from IMA fields, plus the URL and
 * delivery type of the source item the ad plays from, when one is given. The click-through URL is
 * read by reflection from a declared field and becomes null on any failure.
 */
package com.bitmovin.player.ads

import com.bitmovin.player.config.media.MediaSourceType
import com.bitmovin.player.config.media.SourceItem
import com.bitmovin.player.model.advertising.Ad
import com.bitmovin.player.model.advertising.AdSurvey
import com.bitmovin.player.model.advertising.AdSystem
import com.bitmovin.player.model.advertising.Advertiser
import com.bitmovin.player.model.advertising.Creative
import com.bitmovin.player.model.advertising.MediaFileDeliveryType
import com.bitmovin.player.model.advertising.UniversalAdId
import org.slf4j.LoggerFactory

/**
 * The logger is lazy, so it is created only when a click-through extraction first fails.
 */
private val imaAdLogger by lazy { LoggerFactory.getLogger("ImaAdBuilder") }

private fun com.google.ads.interactivemedia.v3.api.Ad.convertAdWithSourceItem(
    sourceItem: SourceItem?,
): Ad {
    return if (isLinear) {
        this.convertLinearAd(sourceItem)
    } else {
        this.convertNonLinearAd(sourceItem)
    }
}

private fun com.google.ads.interactivemedia.v3.api.Ad.convertLinearAd(
    sourceItem: SourceItem?,
): LinearAd {
    // Width, height and duration come from the VAST media values. A skip offset of -1.0 becomes
    // null, so the ad gets no skip offset instead of a negative one.
    return LinearAd(
        vastMediaWidth,
        vastMediaHeight,
        duration,

        id = adId,
        skipOffset = if (skipTimeOffset == -1.0) null else skipTimeOffset,
        mediaFileUrl = sourceItem?.getSourceUrl(),
        clickThroughUrl = extractClickThroughUrl(),

        metadata = convertAdMetadata(sourceItem),
    )
}

private fun com.google.ads.interactivemedia.v3.api.Ad.convertNonLinearAd(
    sourceItem: SourceItem?,
): NonLinearAd {
    return NonLinearAd(
        width,
        height,

        id = adId,
        mediaFileUrl = sourceItem?.getSourceUrl(),
        clickThroughUrl = extractClickThroughUrl(),

        metadata = convertAdMetadata(sourceItem),
    )
}

/**
 * The second fields of AdSystem, Advertiser and AdSurvey are always null. The IMA deal id is
 * stored as uiFrameworkId, and delivery is null when no source item is given.
 */
private fun com.google.ads.interactivemedia.v3.api.Ad.convertAdMetadata(
    sourceItem: SourceItem?,
): AdMetadata {
    return AdMetadata(
        title,
        AdSystem(adSystem, null),
        adWrapperIds,
        description,
        Advertiser(advertiserName, null),
        creative = Creative(
            creativeId,
            creativeAdId,
            UniversalAdId(universalAdIdRegistry, universalAdIdValue),
        ),
        delivery = sourceItem?.toDeliveryType(),
        survey = AdSurvey(surveyUrl, null),
        mediaType = contentType,
        vastMediaBitRate = vastMediaBitrate,
        uiFrameworkId = dealId,
        traffickingParameters = traffickingParameters,
    )
}

internal fun com.google.ads.interactivemedia.v3.api.Ad.toAd(sourceItem: SourceItem?): Ad {
    return convertAdWithSourceItem(sourceItem)
}

/**
 * getDeclaredField looks only at the runtime class itself. A missing field, an access error, or a
 * null or non-String value (the cast throws) all reach the catch and yield null.
 */
private fun com.google.ads.interactivemedia.v3.api.Ad.extractClickThroughUrl(): String? {
    return try {
        val field = javaClass.getDeclaredField("clickThroughUrl")
        field.isAccessible = true
        field[this] as String
    } catch (e: Exception) {
        imaAdLogger.debug("Couldn't extract `clickThroughUrl` from IMA ad.")
        null
    }
}

/**
 * For progressive sources only the first entry is used. A type not listed here, a missing source
 * object or an empty list gives null.
 */
private fun SourceItem.getSourceUrl(): String? {
    return when (type) {
        MediaSourceType.HLS -> hlsSource?.url
        MediaSourceType.DASH -> dashSource?.url
        MediaSourceType.SMOOTH -> smoothSource?.url
        MediaSourceType.PROGRESSIVE -> progressiveSources?.getOrNull(0)?.url
        else -> null
    }
}

/**
 * Every type other than PROGRESSIVE counts as streaming, including types that getSourceUrl does
 * not cover.
 */
private fun SourceItem.toDeliveryType(): MediaFileDeliveryType {
    return if (type == MediaSourceType.PROGRESSIVE) {
        MediaFileDeliveryType.PROGRESSIVE
    } else {
        MediaFileDeliveryType.STREAMING
    }
}
