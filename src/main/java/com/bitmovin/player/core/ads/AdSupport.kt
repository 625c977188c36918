package com.bitmovin.player.core.ads

/**
 * Ads are supported when the ads SDK is on the class path.
 */
internal fun isAdsSupported(): Boolean =
    runCatching { Class.forName("com.google.ads.interactivemedia.v3.api.ImaSdkFactory") }.isSuccess
