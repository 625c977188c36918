package com.bitmovin.player.config.media

/**
 * A media file played as a whole, such as an MP4.
 */
class ProgressiveSource(val url: String)
