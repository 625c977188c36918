/*
 * Turns a plain DataSource factory into the HLS one; dataType is ignored, so every request gets
 * the same kind of source.
 */
package com.bitmovin.player.playback.source.hls

import com.google.android.exoplayer2.source.hls.HlsDataSourceFactory
import com.google.android.exoplayer2.upstream.DataSource

/**
 * HLS data of every type (segments, keys, playlists) loads through [dataSourceFactory].
 */
internal class BitmovinHlsDataSourceFactory(private val dataSourceFactory: DataSource.Factory) : HlsDataSourceFactory {
    override fun createDataSource(dataType: Int): DataSource = dataSourceFactory.createDataSource()
}
