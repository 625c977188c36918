package com.bitmovin.player.config.advertising

/**
 * Run before the ads SDK's loader is set up; see [AdvertisingConfiguration].
 */
interface BeforeInitializationCallback
