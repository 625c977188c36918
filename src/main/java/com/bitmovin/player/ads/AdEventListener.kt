package com.bitmovin.player.ads

/**
 * This public marker type declares nothing beyond AdPlaybackListener.
 */
interface AdEventListener : AdPlaybackListener
