/*
 * Holds the three factories that cache settings later replace in place.
 */
package com.bitmovin.player.source

import com.google.android.exoplayer2.upstream.DataSource

internal data class DataSourceFactoryHolder(
        var manifestDataSourceFactory: DataSource.Factory,
        var dataDataSourceFactory: DataSource.Factory,
        var variantDataSourceFactory: DataSource.Factory?
)
