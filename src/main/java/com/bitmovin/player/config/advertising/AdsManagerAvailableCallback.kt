package com.bitmovin.player.config.advertising

/**
 * Handed the ads SDK's manager once it exists; see [AdvertisingConfiguration].
 */
interface AdsManagerAvailableCallback
