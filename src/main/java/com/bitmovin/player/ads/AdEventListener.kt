package com.bitmovin.player.ads

/**
 * This marker type declares nothing beyond AdPlaybackListener.
 */
internal interface AdEventListener : AdPlaybackListener
