package com.bitmovin.player.hls.image

import com.bitmovin.player.services.thumbnail.imp.ImpThumbnailParser

/** The graph's name for the parser of HLS image streams. */
internal typealias AdTracker = ImpThumbnailParser
