/*
 * Helpers that turn a SourceItem and player configuration into the objects the playback engine
 * loads from. Data sources flow through a DataSourceFactoryHolder: applyCacheSettings replaces its
 * factories with cache-backed ones, and the manifest, DASH and SmoothStreaming builders read those
 * fields when called, so caching only takes effect if it is applied before them. Other helpers set
 * startup bandwidth values on the meter, build MediaItems (with offline stream keys), map source
 * types to HTTP request types, convert seconds to milliseconds, merge extra sources and turn
 * finished downloads into events.
 */
package com.bitmovin.player.source

import android.net.Uri
import com.bitmovin.player.api.event.data.DownloadFinishedEvent
import com.bitmovin.player.config.PlayerConfiguration
import com.bitmovin.player.config.media.MediaSourceType
import com.bitmovin.player.config.media.SourceItem
import com.bitmovin.player.config.network.HttpRequestType
import com.bitmovin.player.events.bus.EventEmitter
import com.bitmovin.player.core.nullIfInvalid
import com.bitmovin.player.exoplayer.bandwidth.BandwidthMeter
import com.bitmovin.player.exoplayer.source.dash.chunk.ChunkSourceFactory
import com.bitmovin.player.exoplayer.source.dash.factory.BitmovinDashMediaSourceFactory
import com.bitmovin.player.exoplayer.source.manifest.ManifestSource
import com.bitmovin.player.exoplayer.source.manifest.factory.ManifestSourceFactory
import com.bitmovin.player.exoplayer.upstream.DownloadItem
import com.bitmovin.player.exoplayer.upstream.DownloadLoader
import com.bitmovin.player.exoplayer.upstream.UriResolvingDataSource
import com.bitmovin.player.offline.OfflineSourceItem
import com.bitmovin.player.offline.DownloadHandlerFactory
import com.bitmovin.player.offline.download.OfflineCacheFactory
import com.bitmovin.player.offline.trackstate.TrackStateFile
import com.bitmovin.player.util.MediaItemBuilder
import com.bitmovin.player.util.extensions.asMediaType
import com.bitmovin.player.util.extensions.asSourceDrmConfig
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.StreamKey
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.MergingMediaSource
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.FileDataSource
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.CacheDataSinkFactory
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory
import java.io.IOException

private fun applyBandwidthAndBitrate(
    bandwidthMeter: BandwidthMeter,
    playerConfig: PlayerConfiguration?
) {
    // A configured value of -1 or lower, or no configuration, falls back to the library's default
    // estimate; 0 and positive values are kept, e.g. 1500000 stays 1500000 after the Int round
    // trip.
    val startBitrate: Long = playerConfig?.adaptationConfiguration
            ?.startupBitrate
            ?.toInt()
            ?.takeIf { it > -1 }
            ?.toLong()
            ?: DefaultBandwidthMeter.DEFAULT_INITIAL_BITRATE_ESTIMATE.toLong()

    bandwidthMeter.startupBitrate = startBitrate

    // A limit of 0 or less, or no configuration, leaves this null, so the meter gets 2000.
    val weightLimit: Int? = playerConfig?.tweaksConfiguration
            ?.bandwidthEstimateWeightLimit
            ?.toInt()
            ?.takeIf { it > 0 }

    bandwidthMeter.bandwidthEstimateWeightLimit = weightLimit ?: 2000
}

@Throws(IOException::class)
internal fun createMediaItem(sourceItem: SourceItem): MediaItem = sourceItem.buildMediaItem()

@Throws(IOException::class)
private fun SourceItem.buildMediaItem(): MediaItem {
    val drmConfig = this@buildMediaItem.asSourceDrmConfig
    return MediaItemBuilder.build(this, drmConfig)
}

internal fun DataSourceFactoryHolder.applyCacheSettings(sourceItem: SourceItem, cache: Cache?) {
    this@applyCacheSettings.applyCacheToFactoryHolder(sourceItem, cache)
}

/**
 * All three factories are replaced in place and share the one cache; a null variant factory stays
 * null.
 */
private fun DataSourceFactoryHolder.applyCacheConfiguration(cache: Cache, readOnly: Boolean = false) {
    manifestDataSourceFactory =
            manifestDataSourceFactory.createCacheDataSourceFactory(cache, readOnly)

    variantDataSourceFactory = variantDataSourceFactory?.createCacheDataSourceFactory(cache, readOnly)

    dataDataSourceFactory =
            dataDataSourceFactory.createCacheDataSourceFactory(cache, readOnly)
}

/**
 * This factory becomes the upstream for cache misses, while cached data is read through a
 * FileDataSource; flags are 0 and no event listener is set.
 */
private fun DataSource.Factory.createCacheDataSourceFactory(
    cache: Cache,
    readOnly: Boolean
): DataSource.Factory {
    return CacheDataSourceFactory(
            cache,
            this,
            FileDataSource.Factory(),
            // without a sink the cache is only read, never written
            if (readOnly) null else CacheDataSinkFactory(
                    cache,
                    FILE_CACHE_MAX_BYTES
            ),
            0,
            null
    )
}

/**
 * Manifests load through the manifest factory, while the ManifestSource is given the data factory.
 */
internal fun createMediaSourceFactory(factoryHolder: DataSourceFactoryHolder): ManifestSourceFactory =
        ManifestSourceFactory(
                ManifestSource(factoryHolder.dataDataSourceFactory),
                factoryHolder.manifestDataSourceFactory
        )

/** SmoothStreaming sources whose manifests load through the holder's manifest factory. */
internal fun createBitmovinSsMediaSourceFactory(factoryHolder: DataSourceFactoryHolder): SsMediaSource.Factory =
        SsMediaSource.Factory(factoryHolder.manifestDataSourceFactory)

/**
 * The engine's item for the source. An offline item keeps only the streams whose download
 * completed, as its track state file lists them; with none listed, it plays all of them.
 */
@Throws(IOException::class)
internal fun SourceItem.toMediaItemWithOfflineKeys(): MediaItem {
    // Only entries in the completed state count, and keys that are not StreamKey are dropped. A
    // non-offline item or one without a track state file yields null, which becomes an empty list
    // below.
    val streamKeys = (this as? OfflineSourceItem)?.trackStateFile?.let { file ->
        TrackStateFile(file).load(*DownloadHandlerFactory.GENERAL_TRACK_KEY_DESERIALIZER)
            .filter { it.downloadState == Download.STATE_COMPLETED }
            .mapNotNull { it.key as? StreamKey }
    }
    return MediaItemBuilder.build(this, streamKeys ?: emptyList())
}

internal fun createBitmovinDashMediaSourceFactory(
    factoryHolder: DataSourceFactoryHolder,
    chunkSourceFactory: ChunkSourceFactory
): BitmovinDashMediaSourceFactory =
        BitmovinDashMediaSourceFactory(chunkSourceFactory, factoryHolder.manifestDataSourceFactory)

internal fun applyPlayerConfiguration(bandwidthMeter: BandwidthMeter, playerConfig: PlayerConfiguration?) {
    applyBandwidthAndBitrate(bandwidthMeter, playerConfig)
}

/**
 * Offline items get a writable cache opened on their own cache directory; every other item gets
 * the shared cache read-only, and a null cache leaves the factories unchanged.
 */
private fun DataSourceFactoryHolder.applyCacheToFactoryHolder(sourceItem: SourceItem, cache: Cache?) {
    when (sourceItem) {
        is OfflineSourceItem -> {
            val offlineCache = OfflineCacheFactory.create(sourceItem.cacheDirectory)
            applyCacheConfiguration(offlineCache)
        }
        else -> {
            cache?.let { applyCacheConfiguration(it, true) }
        }
    }
}

/**
 * 5 × 1024 × 1024 = 5,242,880 bytes, the size value given to each cache sink.
 */
private const val FILE_CACHE_MAX_BYTES = 1024L * 1024L * 5L

internal fun toMillis(seconds: Double): Long = seconds.convertSecondsToMillis()

/**
 * toLong() truncates toward zero, so 1.2345 s becomes 1234 ms.
 */
internal fun Double.convertSecondsToMillis(): Long = (this * 1000).toLong()

/**
 * The key actually used is resolved only when the loader's data source is a
 * UriResolvingDataSource; otherwise, or when resolve returns null, the event carries null. Nothing
 * is emitted when nullIfInvalid returns null.
 */
internal fun createDownloadFinishedListener(eventEmitter: EventEmitter): DownloadLoader.HttpMetricsListener =
        DownloadLoader.HttpMetricsListener { downloadLoader: DownloadLoader, downloadItem: DownloadItem ->
            val dataSource = downloadLoader.dataSource
            val usedCacheKey = if (dataSource is UriResolvingDataSource) {
                dataSource.resolve(Uri.parse(downloadItem.createdCacheKey))?.toString()
            } else {
                null
            }
            eventEmitter.nullIfInvalid()?.emit(
                    DownloadFinishedEvent(
                            downloadItem.id,
                            downloadItem.createdCacheKey,
                            usedCacheKey,
                            downloadItem.mediaType.asMediaType,
                            downloadItem.bytes,
                            downloadItem.duration,
                            downloadItem.timestamp,
                    )
            )
        }

internal fun getHttpRequestType(sourceItem: SourceItem): HttpRequestType = getRequestType(sourceItem)

/**
 * HLS maps to the master manifest type; progressive and all other types become UNKNOWN.
 */
private fun getRequestType(sourceItem: SourceItem): HttpRequestType =
        when (sourceItem.type) {
            MediaSourceType.HLS -> HttpRequestType.MANIFEST_HLS_MASTER
            MediaSourceType.DASH -> HttpRequestType.MANIFEST_DASH
            MediaSourceType.SMOOTH -> HttpRequestType.MANIFEST_SMOOTH
            else -> HttpRequestType.UNKNOWN
        }

internal fun mergeMediaSources(mediaSource: MediaSource, mediaSources: List<MediaSource>): MediaSource =
        mergeSources(mediaSource, mediaSources)

/**
 * With no extra sources the primary is returned unwrapped; otherwise the primary goes first, e.g.
 * one extra source gives a MergingMediaSource over two sources.
 */
private fun mergeSources(
        mediaSource: MediaSource,
        mediaSources: List<MediaSource>
): MediaSource = if (mediaSources.isEmpty())
    mediaSource
else
    MergingMediaSource(mediaSource, *mediaSources.toTypedArray())
