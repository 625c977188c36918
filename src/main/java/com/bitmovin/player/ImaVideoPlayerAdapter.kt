package com.bitmovin.player

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer

/**
 * Hands the ad player to the ads SDK's display container.
 */
internal class ImaVideoPlayerAdapter(val player: AdBitmovinPlayer) : VideoAdPlayer
