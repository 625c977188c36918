/*
 * Extends the engine's DASH source factory with three low-latency settings held in private fields.
 * Each setter returns this same factory, so calls can be chained before createMediaSource. Nothing
 * resets a setting once it is changed.
 */
package com.bitmovin.player.exoplayer.source.dash.factory

import com.bitmovin.player.exoplayer.source.chunk.schedule.ChunkScheduler
import com.bitmovin.player.exoplayer.source.dash.chunk.ChunkSourceFactory
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.upstream.DataSource

/**
 * DASH sources whose manifest loads through [manifestDataSourceFactory] and whose chunks load as
 * [chunkSourceFactory] says, with the live window update interval, synchronous or asynchronous
 * loading and the chunk scheduler of low-latency playback. The engine stand-in loads the manifest
 * once and no chunks, so these settings are kept for the engine but do not change its sources.
 */
internal class BitmovinDashMediaSourceFactory(
    private val chunkSourceFactory: ChunkSourceFactory,
    manifestDataSourceFactory: DataSource.Factory,
) : DashMediaSource.Factory(manifestDataSourceFactory) {
    /**
     * Default live window update interval of 5000 ms; setUpdateIntervalMs accepts any value,
     * including zero or negative, without checks.
     */
    private var updateIntervalMs: Long = 5000
    /**
     * Loading is asynchronous unless a caller turns it off.
     */
    private var asyncLoading: Boolean = true
    /**
     * Stays null until setChunkScheduler is called; no way to clear it back to null is offered.
     */
    private var chunkScheduler: ChunkScheduler? = null

    /**
     * apply returns the subclass type, so chaining such as
     * setUpdateIntervalMs(2000).setAsyncLoading(false) keeps these setters reachable.
     */
    fun setUpdateIntervalMs(updateIntervalMs: Long) = apply { this.updateIntervalMs = updateIntervalMs }

    fun setAsyncLoading(asyncLoading: Boolean) = apply { this.asyncLoading = asyncLoading }

    fun setChunkScheduler(chunkScheduler: ChunkScheduler) = apply { this.chunkScheduler = chunkScheduler }
}
