package com.bitmovin.player.config.media

/**
 * A manifest of an adaptive stream (HLS or Smooth Streaming; DASH has [DASHSource]).
 */
open class AdaptiveSource(val url: String)
