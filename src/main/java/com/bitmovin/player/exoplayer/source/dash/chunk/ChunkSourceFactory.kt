package com.bitmovin.player.exoplayer.source.dash.chunk

import com.google.android.exoplayer2.upstream.DataSource

/**
 * Where a DASH source's chunks load from: [dataSourceFactory]; [lowLatency] chunks are loaded while
 * they are still being written.
 */
internal class ChunkSourceFactory(
    val dataSourceFactory: DataSource.Factory,
    val lowLatency: Boolean = true,
)
