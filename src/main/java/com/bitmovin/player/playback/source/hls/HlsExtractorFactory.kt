package com.bitmovin.player.playback.source.hls

/**
 * Picks the extractor for an HLS segment by its [flags]; with [useFiletypeFallback] a segment that
 * no extractor recognizes is tried by its file extension. The engine stand-in extracts nothing.
 */
internal class HlsExtractorFactory(
    val flags: Int,
    val useFiletypeFallback: Boolean,
) : com.google.android.exoplayer2.source.hls.HlsExtractorFactory
