/*
 * Builds an ExoPlayer media source for a SourceItem by picking a DASH, HLS, SmoothStreaming or
 * progressive factory from the item's type and wiring in HTTP data source factories, a DRM session
 * manager and the caller's composite loader factory, then merging in sidecar subtitle sources.
 * createMediaSource drives the whole flow. It first builds a DataSourceFactoryHolder, which
 * applies the player configuration to the bandwidth meter and cache settings to the holder. It
 * then builds the format factory, sets the DRM manager on it, creates the source and adds
 * subtitles. Player configuration is re-read from ConfigService on every access. DRM managers for
 * sources that keep sessions alive are shared across calls through DrmSessionManagerCache.
 */
package com.bitmovin.player.source

import android.content.Context
import android.net.Uri
import android.os.Handler
import com.bitmovin.player.BitmovinMediaDrmProvider
import com.bitmovin.player.CachedDrmSessionManager
import com.bitmovin.player.DrmSessionManagerCache
import com.bitmovin.player.R
import com.bitmovin.player.config.PlayerConfiguration
import com.bitmovin.player.config.drm.ClearKeyConfiguration
import com.bitmovin.player.config.drm.WidevineConfiguration
import com.bitmovin.player.config.media.MediaSourceType
import com.bitmovin.player.config.media.SourceItem
import com.bitmovin.player.config.network.HttpRequestType
import com.bitmovin.player.config.track.SubtitleTrack
import com.bitmovin.player.config.track.TrackType
import com.bitmovin.player.offline.OfflineSourceItem
import com.bitmovin.player.exoplayer.bandwidth.BandwidthMeter
import com.bitmovin.player.exoplayer.datasource.BitmovinDataSourceFactory
import com.bitmovin.player.playback.datasource.CustomHttpDataSourceFactory
import com.bitmovin.player.exoplayer.upstream.DownloadLoader
import com.bitmovin.player.playback.datasource.HttpRequestConfig
import com.bitmovin.player.playback.datasource.MetricsHttpDataSourceFactory
import com.bitmovin.player.playback.drm.BitmovinDrmSessionEventListener
import com.bitmovin.player.playback.drm.ClearKeyMediaDrmCallback
import com.bitmovin.player.exoplayer.source.dash.chunk.ChunkSourceFactory
import com.bitmovin.player.playback.source.dash.manifest.BitmovinDashManifestParser
import com.bitmovin.player.exoplayer.source.chunk.schedule.ChunkScheduler
import com.bitmovin.player.playback.source.hls.BitmovinHlsDataSourceFactory
import com.bitmovin.player.playback.source.hls.HlsExtractorFactory
import com.bitmovin.player.playback.source.hls.mediasource.BitmovinHlsMediaSourceFactory
import com.bitmovin.player.playback.source.hls.playlist.BitmovinHlsPlaylistTracker
import com.bitmovin.player.exoplayer.SubtitleMediaSource.SubtitleMediaSourceFactory
import com.bitmovin.player.config.service.ConfigService
import com.bitmovin.player.services.deficiency.DeficiencyService
import com.bitmovin.player.events.bus.EventEmitter
import com.bitmovin.player.util.extensions.WidevineCallbackFactory
import com.bitmovin.player.util.extensions.guessMimeType
import com.bitmovin.player.util.AndroidVersion
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager
import com.google.android.exoplayer2.drm.DrmSessionManager
import com.google.android.exoplayer2.drm.MediaDrmCallback
import com.google.android.exoplayer2.drm.UnsupportedDrmException
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.MediaSourceFactory
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.SingleSampleMediaSource
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.hls.DefaultHlsDataSourceFactory
import com.google.android.exoplayer2.source.hls.HlsDataSourceFactory
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistParserFactory
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistTracker
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy
import com.google.android.exoplayer2.util.Util
import java.io.IOException

/**
 * Holds the collaborators for each createMediaSource call. createMediaSource,
 * createHttpDataSourceFactory and createBitmovinHlsExtractorFactory are open, so a subclass can
 * swap the main entry point, the metrics-wrapping HTTP factory or the HLS extractor factory.
 */
internal open class BitmovinMediaSourceFactory(
        private val context: Context,
        private val eventEmitter: EventEmitter,
        private val configService: ConfigService,
        private val deficiencyService: DeficiencyService,
        private val chunkScheduler: ChunkScheduler,
        private val drmSessionManagerCache: DrmSessionManagerCache,
        private val workerHandler: Handler,
) {

    /**
     * A getter rather than a stored value, so every factory built later sees the configuration
     * ConfigService currently holds, not the one from construction time.
     */
    private val playerConfiguration: PlayerConfiguration
        get() = configService.playerConfiguration

    /**
     * Creates a media source for the given [SourceItem], merged with its subtitle sources.
     *
     * @param sourceItem The [SourceItem] that should be used to create a media source.
     * @param bandwidthMeter The bandwidth meter passed to the data sources.
     */
    @Throws(IOException::class, IllegalArgumentException::class, UnsupportedDrmException::class)
    open fun createMediaSource(
        sourceItem: SourceItem,
        bandwidthMeter: BandwidthMeter,
        compositeSequenceableLoaderFactory: CompositeLoaderFactory,
    ): MediaSource {
        // The holder is built first because both the format-specific factory and the subtitle
        // sources read data source factories from it.
        val dataSourceFactoryHolder = createDataSourceFactoryHolder(sourceItem, bandwidthMeter)
        // Only these four types are handled; any other value of sourceItem.type ends in an
        // IllegalArgumentException before any DRM work is done.
        val mediaSourceFactory: MediaSourceFactory = when (sourceItem.type) {
            MediaSourceType.DASH -> {
                createDashMediaSourceFactory(dataSourceFactoryHolder, compositeSequenceableLoaderFactory)
            }
            MediaSourceType.HLS -> {
                createHlsMediaSourceFactory(dataSourceFactoryHolder, compositeSequenceableLoaderFactory)
            }
            MediaSourceType.SMOOTH -> {
                createSmoothMediaSourceFactory(dataSourceFactoryHolder, compositeSequenceableLoaderFactory)
            }
            MediaSourceType.PROGRESSIVE -> {
                createProgressiveMediaSourceFactory(dataSourceFactoryHolder)
            }
            else -> throw IllegalArgumentException("Media source type must not be null")
        }

        // The DRM manager must be set on the factory before createMediaSource so that the created
        // source uses it. An item without DRM configurations gets DrmSessionManager.DUMMY.
        mediaSourceFactory.setDrmSessionManager(createDrmSessionManager(sourceItem))

        val mediaSource = mediaSourceFactory.createMediaSource(sourceItem.toMediaItemWithOfflineKeys())
        // DRM session events are delivered on the worker handler and passed to the deficiency
        // service.
        mediaSource.addDrmEventListener(workerHandler, BitmovinDrmSessionEventListener(deficiencyService))
        // Subtitles load through the same data factory as media segments and are built after the
        // main source, so a subtitle format failure cannot prevent the main source from being
        // created.
        val subtitleMediaSources = createSubtitleSources(sourceItem, dataSourceFactoryHolder.dataDataSourceFactory)
        return mergeMediaSources(mediaSource, subtitleMediaSources)
    }

    @Throws(UnsupportedDrmException::class)
    private fun createHlsMediaSourceFactory(
        dataSourceFactoryHolder: DataSourceFactoryHolder,
        compositeSequenceableLoaderFactory: CompositeLoaderFactory
    ): HlsMediaSource.Factory {
        // The extractor fallback flag defaults to false when either the tweaks configuration or
        // its flag is null. The tracker lambda closes over the holder because the arguments
        // ExoPlayer passes it do not carry the separate manifest and variant factories.
        val hlsFactory = BitmovinHlsMediaSourceFactory(BitmovinHlsDataSourceFactory(dataSourceFactoryHolder.dataDataSourceFactory))
        return hlsFactory
            .setExtractorFactory(createBitmovinHlsExtractorFactory(playerConfiguration.tweaksConfiguration?.useFiletypeExtractorFallbackForHls
                ?: false))
            .setCompositeSequenceableLoaderFactory(compositeSequenceableLoaderFactory)
            .setPlaylistTrackerFactory { hlsDataSourceFactory, loadErrorHandlingPolicy, playlistParserFactory ->
                    createHlsPlaylistTracker(
                            dataSourceFactoryHolder,
                            hlsDataSourceFactory,
                            loadErrorHandlingPolicy,
                            playlistParserFactory
                    )
            }
    }

    @Throws(UnsupportedDrmException::class)
    private fun createSmoothMediaSourceFactory(
        dataSourceFactoryHolder: DataSourceFactoryHolder,
        compositeSequenceableLoaderFactory: CompositeLoaderFactory
    ): SsMediaSource.Factory {
        return createBitmovinSsMediaSourceFactory(dataSourceFactoryHolder)
            .setCompositeSequenceableLoaderFactory(compositeSequenceableLoaderFactory)
            .also {
            // Only a non-negative liveEdgeOffset is applied; a negative offset, or a missing live
            // configuration, leaves the factory's default presentation delay in place.
            playerConfiguration.liveConfiguration?.run {
                if (liveEdgeOffset >= 0) {
                    it.setLivePresentationDelayMs(toMillis(liveEdgeOffset))
                }
            }
        }
    }

    @Throws(UnsupportedDrmException::class)
    private fun createDrmSessionManager(item: SourceItem): DrmSessionManager {
        // If any DRM configuration asks to keep sessions alive, the cache key is the first
        // configuration, even when a later one made the request. For example,
        // [Widevine(keepAlive=false), ClearKey(keepAlive=true)] is keyed by the Widevine entry. On
        // a miss, a new manager is wrapped in CachedDrmSessionManager and stored, so later items
        // with an equal first configuration reuse it. With no configurations the dummy manager is
        // returned.
        return if (item.drmConfigurations.any { drm -> drm.shouldKeepDrmSessionsAlive() }) {
            val firstDrm = item.drmConfigurations.first()
            drmSessionManagerCache[firstDrm] ?: run {
                CachedDrmSessionManager(createDefaultDrmSessionManager(item)).also {
                    drmSessionManagerCache[firstDrm] = it
                }
            }
        } else if (item.drmConfigurations.isNotEmpty()) {
            createDefaultDrmSessionManager(item)
        } else {
            DrmSessionManager.DUMMY
        }
    }

    @Throws(UnsupportedDrmException::class)
    private fun createDefaultDrmSessionManager(item: SourceItem): DefaultDrmSessionManager {
        // Android's MediaDrm API exists only from API level 18, so older devices fail here with an
        // instantiation error rather than later during playback.
        if (AndroidVersion.sdkInt() < 18) {
            throw UnsupportedDrmException(UnsupportedDrmException.REASON_INSTANTIATION_ERROR)
        }

        // Only the first DRM configuration is used. ClearKey gets a local callback, Widevine gets
        // a license callback that carries the user agent, a download metrics listener and the
        // network configuration, and any other configuration type throws.
        val drm = item.drmConfigurations[0]
        val mediaDrmCallback: MediaDrmCallback = when (drm) {
            is ClearKeyConfiguration -> ClearKeyMediaDrmCallback(drm)
            is WidevineConfiguration -> WidevineCallbackFactory.create(
                drm,
                Util.getUserAgent(context, context.getString(R.string.app_name)),
                createDownloadFinishedListener(eventEmitter),
                playerConfiguration.networkConfiguration)
            else -> throw UnsupportedDrmException(UnsupportedDrmException.REASON_INSTANTIATION_ERROR)
        }

        // Inside run, the builder is returned unchanged (this) unless the tweak
        // useDrmSessionForClearPeriods is exactly true. In that case, clear video and audio
        // periods also acquire DRM sessions, which avoids switching session state at
        // clear-to-encrypted boundaries.
        val drmSessionManagerBuilder = DefaultDrmSessionManager.Builder()
            .setUuidAndExoMediaDrmProvider(
                drm.uuid,
                BitmovinMediaDrmProvider(deficiencyService, drm)
            ).run {
                val tweaksConfig = configService.playerConfiguration.tweaksConfiguration
                if (tweaksConfig?.useDrmSessionForClearPeriods == true) {
                    setUseDrmSessionsForClearContent(C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO)
                } else {
                    this
                }
            }

        // Multi-session mode lets the manager hold more than one session at a time instead of
        // reusing a single one for all keys.
        val drmSessionManager = drmSessionManagerBuilder
            .setMultiSession(true)
            .build(mediaDrmCallback)

        // For a downloaded item with a stored key set id, the manager is put into playback mode
        // with that id right after build and before it is handed to any source, so the offline
        // license is used. A null drmId leaves the manager requesting licenses online.
        if (item is OfflineSourceItem) {
            val drmId = item.drmId
            if (drmId != null) {
                drmSessionManager
                    .setMode(DefaultDrmSessionManager.MODE_PLAYBACK, item.drmId)
            }
        }

        return drmSessionManager
    }

    @Throws(UnsupportedDrmException::class)
    private fun createDashMediaSourceFactory(
        dataSourceFactoryHolder: DataSourceFactoryHolder,
        compositeSequenceableLoaderFactory: CompositeLoaderFactory
    ): DashMediaSource.Factory {
        val tweaksConfiguration = playerConfiguration.tweaksConfiguration
        // A negative interval becomes null so that the branch-specific defaults below apply.
        // Example: with no tweak, low latency uses 100 ms and normal live uses 5000 ms.
        val updateIntervalMs = tweaksConfiguration?.localDynamicDashWindowUpdateInterval?.let {
            val seconds = it.toDouble()
            if (seconds >= 0) {
                seconds.convertSecondsToMillis()
            } else {
                null
            }
        }

        // A non-null lowLatencyConfiguration selects the low-latency chunk source, a zero live
        // delay that overrides the manifest, synchronous loading, a 100 ms default update interval
        // and the shared chunk scheduler. Otherwise the normal chunk source is used. Because of
        // the outer parentheses, the manifest parser and composite loader factory are set on
        // whichever branch was taken.
        return (playerConfiguration.liveConfiguration?.lowLatencyConfiguration?.let {
            createBitmovinDashMediaSourceFactory(
                dataSourceFactoryHolder,
                ChunkSourceFactory(dataSourceFactoryHolder.dataDataSourceFactory)
            ).apply {
                setLivePresentationDelayMs(0L, true)
                setAsyncLoading(false)
                setUpdateIntervalMs(updateIntervalMs ?: 100)
                setChunkScheduler(chunkScheduler)
            }
        } ?: createBitmovinDashMediaSourceFactory(
            dataSourceFactoryHolder,
            ChunkSourceFactory(dataSourceFactoryHolder.dataDataSourceFactory, lowLatency = false)
        ).also { factory ->
            playerConfiguration.liveConfiguration?.run {
                if (liveEdgeOffset >= 0) {
                    factory.setLivePresentationDelayMs(toMillis(liveEdgeOffset), true)
                }
            }
            factory.setUpdateIntervalMs(
                updateIntervalMs
                ?: 5000)
        }).setManifestParser(BitmovinDashManifestParser())
            .setCompositeSequenceableLoaderFactory(compositeSequenceableLoaderFactory)
    }

    fun createDataSourceFactoryHolder(
            sourceItem: SourceItem,
            bandwidthMeter: BandwidthMeter
    ) : DataSourceFactoryHolder {
        // Called first so the bandwidth meter reflects the current player configuration before it
        // is handed to the data source factories below.
        applyPlayerConfiguration(bandwidthMeter, playerConfiguration)

        val userAgent = Util.getUserAgent(context, context.getString(R.string.app_name))
        // Connect and read timeouts are fixed at 8 seconds here and are not taken from the network
        // configuration.
        val connectTimeoutMillis = 8000
        val readTimeoutMillis = 8000
        // This single HTTP factory is shared as the base of the CDN, unknown-type and HLS-variant
        // request configs; only the request type differs between them.
        val cdnDataSourceFactory = CustomHttpDataSourceFactory(
            userAgent,
            bandwidthMeter,
            connectTimeoutMillis,
            readTimeoutMillis,
            false,
            true
        )

        // The request type comes from the source item and is passed both to the request config and
        // to the metrics wrapper, so requests and their metrics carry the same type. Each wrapper
        // gets its own download-finished listener tied to the event emitter.
        val cdnHttpRequestConfig = HttpRequestConfig(getHttpRequestType(sourceItem), cdnDataSourceFactory, playerConfiguration?.networkConfiguration)
        val bandwidthAwareCdnDataSourceFactory = createHttpDataSourceFactory(getHttpRequestType(sourceItem), cdnHttpRequestConfig, createDownloadFinishedListener(eventEmitter))

        val bitmovinDataSourceFactory = BitmovinDataSourceFactory(context, bandwidthMeter, bandwidthAwareCdnDataSourceFactory)

        // A second chain tagged HttpRequestType.UNKNOWN is built for requests that are not
        // labelled with the source's own request type.
        val unknownHttpRequestConfig = HttpRequestConfig(HttpRequestType.UNKNOWN, cdnDataSourceFactory, playerConfiguration.networkConfiguration)
        val bandwidthAwareUnknownDataSourceFactory = createHttpDataSourceFactory(HttpRequestType.UNKNOWN, unknownHttpRequestConfig, createDownloadFinishedListener(eventEmitter))

        val unknownBitmovinDataSourceFactory = BitmovinDataSourceFactory(context, bandwidthMeter,
            bandwidthAwareUnknownDataSourceFactory)

        val hlsHttpRequestConfig = HttpRequestConfig(HttpRequestType.MANIFEST_HLS_VARIANT, cdnDataSourceFactory, playerConfiguration.networkConfiguration)
        // This factory exists only for HLS and is null for every other type.
        // createHlsPlaylistTracker dereferences the holder's variant factory with !!, which is
        // safe only because the tracker is set up solely on the HLS path.
        val hlsVariantMetricsHttpDataSourceFactory = if (sourceItem.type == MediaSourceType.HLS) {
            val bandwidthAwareHlsDataSourceFactory = createHttpDataSourceFactory(HttpRequestType.MANIFEST_HLS_VARIANT, hlsHttpRequestConfig, createDownloadFinishedListener(eventEmitter))
            BitmovinDataSourceFactory(context, bandwidthMeter, bandwidthAwareHlsDataSourceFactory)
        } else {
            null
        }


        val cache = playerConfiguration.tweaksConfiguration?.exoPlayerCache
        return DataSourceFactoryHolder(
            bitmovinDataSourceFactory,
            unknownBitmovinDataSourceFactory,
            hlsVariantMetricsHttpDataSourceFactory
        ).apply {
            // Cache settings from the tweaks configuration, which may be null, are applied to the
            // holder before it is returned.
            applyCacheSettings(sourceItem, cache)
        }
    }

    @Throws(UnsupportedDrmException::class)
    private fun createProgressiveMediaSourceFactory(
        dataSourceFactoryHolder: DataSourceFactoryHolder
    ): ProgressiveMediaSource.Factory {
        // Progressive sources get no composite loader factory or live settings; only the data
        // factory is passed through.
        return CustomProgressiveMediaSource.Factory(dataSourceFactoryHolder.dataDataSourceFactory)
    }

    /**
     * Only TEXT tracks with a non-empty URL become sources. mapNotNull drops every skipped track,
     * so the result can be shorter than subtitleTracks or empty.
     */
    private fun createSubtitleSources(item: SourceItem, dataSourceFactory: DataSource.Factory): List<SingleSampleMediaSource> {
        val subtitles = item.subtitleTracks
        return subtitles.mapNotNull { subtitle ->
            val type = subtitle.type
            val uri = subtitle.url
            if (type == TrackType.TEXT && uri != null && uri.isNotEmpty()) {
                createSubtitleFormat(subtitle)?.let { format ->
                    SubtitleMediaSourceFactory(dataSourceFactory)
                            .createMediaSource(Uri.parse(uri), format, C.TIME_UNSET)
                } ?: run {
                    // A track whose format cannot be built is reported with its URL and dropped
                    // instead of failing the whole source.
                    deficiencyService.report(5002, uri)
                    null
                }
            } else {
                null
            }
        }
    }

    private fun createSubtitleFormat(track: SubtitleTrack): Format? {
        // An explicit mimeType takes precedence, then one guessed from the URL. If both are null,
        // this returns null and the caller reports the track.
        val mimeType = track.mimeType ?: guessMimeType(track.url) ?: return null

        return Format.createTextSampleFormat(
            track.id,
            mimeType,
            if (track.isDefault) { C.SELECTION_FLAG_DEFAULT } else { C.SELECTION_FLAG_AUTOSELECT },
            track.language)
    }

    private fun createHlsPlaylistTracker(dataSourceFactoryHolder: DataSourceFactoryHolder,
                                         dataSourceFactory: HlsDataSourceFactory,
                                         loadErrorHandlingPolicy: LoadErrorHandlingPolicy,
                                         playlistParserFactory: HlsPlaylistParserFactory): HlsPlaylistTracker {
        // The manifest and the variant playlists use separate data sources
        val manifestDataSourceFactory = DefaultHlsDataSourceFactory(dataSourceFactoryHolder.manifestDataSourceFactory)
        // The !! throws if the holder was built for a non-HLS item; this method is reached only
        // through the HLS factory's tracker lambda.
        val mediaPlaylistDataSourceFactory =
            DefaultHlsDataSourceFactory(dataSourceFactoryHolder.variantDataSourceFactory!!)
        return BitmovinHlsPlaylistTracker(
                manifestDataSourceFactory,
                mediaPlaylistDataSourceFactory,
                loadErrorHandlingPolicy,
                playlistParserFactory
        )
    }

    /**
     * Open hook that wraps an HTTP factory so each request reports metrics tagged with the given
     * request type to metricCallback.
     */
    open fun createHttpDataSourceFactory(
        httpRequestType: HttpRequestType,
        customizableDataSourceFactory: HttpDataSource.Factory,
        metricCallback: DownloadLoader.HttpMetricsListener
    ): MetricsHttpDataSourceFactory {
        return MetricsHttpDataSourceFactory(httpRequestType, customizableDataSourceFactory, metricCallback)
    }

    open fun createBitmovinHlsExtractorFactory(useFiletypeFallback: Boolean): HlsExtractorFactory {
        // Open hook; the file-type fallback flag comes from the tweaks configuration in
        // createHlsMediaSourceFactory.
        return HlsExtractorFactory(4, useFiletypeFallback)
    }
}
