package com.bitmovin.player.playback.source.hls.mediasource

import com.google.android.exoplayer2.source.hls.HlsDataSourceFactory
import com.google.android.exoplayer2.source.hls.HlsMediaSource

/**
 * The player's HLS sources: the engine's, with segments loading through [hlsDataSourceFactory].
 */
internal class BitmovinHlsMediaSourceFactory(hlsDataSourceFactory: HlsDataSourceFactory) :
    HlsMediaSource.Factory(hlsDataSourceFactory)
