package com.bitmovin.player.config.media

/**
 * The image shown before playback starts.
 */
class PosterSource(val url: String)
