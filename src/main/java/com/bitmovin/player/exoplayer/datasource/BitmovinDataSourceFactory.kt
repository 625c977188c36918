/*
 * An HTTP data source factory that forwards every request for a source to one base factory chosen
 * at construction. The primary constructor takes that factory as given. The secondary one builds a
 * CustomHttpDataSourceFactory from the user agent instead.
 */
package com.bitmovin.player.exoplayer.datasource

import android.content.Context
import com.bitmovin.player.exoplayer.bandwidth.BandwidthMeter
import com.bitmovin.player.playback.datasource.CustomHttpDataSourceFactory
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.upstream.TransferListener

/**
 * The player's HTTP data sources: those of [baseDataSourceFactory], or plain ones with the user
 * agent and 8000 ms timeouts.
 */
internal class BitmovinDataSourceFactory(
    context: Context,
    bandwidthMeter: BandwidthMeter?,
    private val baseDataSourceFactory: HttpDataSource.Factory,
) : HttpDataSource.Factory {
    /**
     * Builds the plain variant with no bandwidth meter and the two 8000 ms timeouts.
     */
    constructor(context: Context, userAgent: String, transferListener: TransferListener?) :
        this(context, null, CustomHttpDataSourceFactory(userAgent, null, 8000, 8000, false, true))

    /**
     * Each call delegates to the base factory, so this class adds no per-source behaviour of its
     * own.
     */
    override fun createDataSource(): HttpDataSource = baseDataSourceFactory.createDataSource()
}
