/*
 * A Runnable that makes sure offline content has a Widevine license stored in its content file and
 * reports the outcome through Callback. prepareDownload reads the track-state file and any stored
 * license. Without a license it resolves a DRM-carrying Format from the DASH, HLS or Smooth
 * manifest and fetches a license for it. With a license it either renews it or restores it and
 * then fetches one from the format. Manifests and samples load over HTTP, reading through the
 * offline cache, which is opened only when a format has to be resolved.
 */
package com.bitmovin.player.offline.service.drm

import android.net.Uri
import com.bitmovin.player.config.drm.DRMConfiguration
import com.bitmovin.player.config.drm.WidevineConfiguration
import com.bitmovin.player.config.media.MediaSourceType
import com.bitmovin.player.config.media.SourceItem
import com.bitmovin.player.playback.datasource.CustomHttpDataSourceFactory
import com.bitmovin.player.playback.source.dash.manifest.BitmovinDashManifestParser
import com.bitmovin.player.offline.DownloadHandlerFactory
import com.bitmovin.player.offline.OffThreadDownloadHelper
import com.bitmovin.player.offline.OfflineContent
import com.bitmovin.player.offline.OfflineFiles
import com.bitmovin.player.offline.download.OfflineCacheFactory
import com.bitmovin.player.offline.file.FileOfflineHandler as OfflineFileHandler
import com.bitmovin.player.offline.file.forFile
import com.bitmovin.player.offline.trackstate.TrackStateFileFactory
import com.bitmovin.player.util.DispatcherProviders
import com.bitmovin.player.util.MediaItemBuilder
import com.bitmovin.player.util.extensions.WidevineCallbackFactory
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.drm.DrmSession
import com.google.android.exoplayer2.drm.UnsupportedDrmException
import com.google.android.exoplayer2.offline.StreamKey
import com.google.android.exoplayer2.source.dash.DashUtil
import com.google.android.exoplayer2.source.dash.manifest.DashManifest
import com.google.android.exoplayer2.source.hls.DefaultHlsDataSourceFactory
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.source.smoothstreaming.manifest.SsManifest
import com.google.android.exoplayer2.source.smoothstreaming.manifest.SsManifestParser
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.ParsingLoadable
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.util.MimeTypes
import java.io.IOException

/**
 * When checkTrackStates is false, the task skips the shortcut for empty track states. Of
 * streamKeys, only the first key is used, to pick the track whose format is resolved.
 */
internal class OfflineDownloadTask(
    private val offlineContent: OfflineContent,
    private val userAgent: String,
    private val checkTrackStates: Boolean = true,
    private val streamKeys: List<StreamKey>? = null,
) : Runnable {

    interface Callback {
        fun onComplete(contentId: String, hasActiveAsset: Boolean)
        fun onFailure(contentId: String, exception: Exception)
    }

    /**
     * With no listener set, both success and failure results are dropped.
     */
    var listener: Callback? = null

    /**
     * Every Exception thrown by prepareDownload, checked or not, becomes onFailure, so run does
     * not throw Exception subclasses.
     */
    override fun run() {
        try {
            val hasActiveAsset = prepareDownload()
            listener?.onComplete(offlineContent.contentID, hasActiveAsset)
        } catch (exception: Exception) {
            exception.printStackTrace()
            listener?.onFailure(offlineContent.contentID, exception)
        }
    }

    @Throws(
        IOException::class,
        DrmSession.DrmSessionException::class,
        UnsupportedDrmException::class,
        InterruptedException::class,
    )
    /**
     * Returns false when the source has no Widevine configuration, when the stored license reports
     * both durations as Long.MAX_VALUE, or when a first license is needed but no format resolves.
     * It returns true after a renew or restore. With empty track states it returns whether a
     * license existed before the content file was cleared.
     */
    fun prepareDownload(): Boolean {
        val drmConfiguration = offlineContent
            .sourceItem
            .getDrmConfiguration(WidevineConfiguration.UUID) ?: return false

        val state = TrackStateFileFactory.create(OfflineFiles.trackStateFile(offlineContent))
        val trackStates = state.load(*DownloadHandlerFactory.GENERAL_TRACK_KEY_DESERIALIZER)
        val fileHandler = forFile(OfflineFiles.contentFile(offlineContent))
        val existingLicense = fileHandler.license

        // With no track states recorded, the content file is cleared and no license is fetched.
        if (checkTrackStates && trackStates.isEmpty()) {
            fileHandler.clear()
            return existingLicense != null
        }

        // lazy defers opening the cache until a branch actually needs to resolve a format.
        val cache = lazy {
            OfflineCacheFactory.create(OfflineFiles.cacheDirectory(offlineContent))
        }

        if (existingLicense != null && existingLicense.isNotEmpty()) {
            val (playbackDuration, renewalDuration) =
                WidevineCallbackFactory.getLicenseDurations(
                    existingLicense,
                    drmConfiguration.licenseUrl,
                    userAgent,
                )
            // Both durations at Long.MAX_VALUE is taken to mean the key is not validated yet. The
            // task then returns false and leaves the stored license unchanged.
            val keyNotValidatedYet =
                playbackDuration == Long.MAX_VALUE && renewalDuration == Long.MAX_VALUE
            if (keyNotValidatedYet) return false

            if (drmConfiguration.isLicenseRenewable) {
                // The renewed license replaces the stored one.
                fileHandler.license = WidevineCallbackFactory.renewLicense(
                    existingLicense,
                    drmConfiguration,
                    userAgent,
                )
            } else {
                // A failed restore is only logged. A license is fetched from the format afterwards
                // anyway, and the Boolean result of that fetch is not used, so this branch reaches
                // return true.
                try {
                    WidevineCallbackFactory.restoreLicense(
                        existingLicense,
                        drmConfiguration,
                        userAgent,
                    )
                } catch (exception: DrmSession.DrmSessionException) {
                    logger().debug(WidevineCallbackFactory.LOG_TAG, exception)
                    exception.printStackTrace()
                }
                applyFormatLicense(drmConfiguration, fileHandler, streamKeys, cache.value)
            }
        } else {
            // A null or empty stored license takes this branch. The result is false when no format
            // could be resolved.
            return applyFormatLicense(drmConfiguration, fileHandler, streamKeys, cache.value)
        }

        return true
    }

    /**
     * When a cache is given, requests go through a CacheDataSource whose upstream is the HTTP
     * factory, so already cached data is read from the cache instead of the network.
     */
    private fun createHttpDataSourceFactory(cache: Cache?): DataSource.Factory {
        var factory: DataSource.Factory = CustomHttpDataSourceFactory(
            userAgent,
            null,
        )

        if (cache != null) {
            factory = CacheDataSource.Factory().apply {
                setCache(cache)
                setUpstreamDataSourceFactory(factory)
            }
        }

        return factory
    }

    private fun createDataSource(cache: Cache?): DataSource {
        return createHttpDataSourceFactory(cache).createDataSource()
    }

    private fun createHlsDataSourceFactory(cache: Cache?): DefaultHlsDataSourceFactory {
        return DefaultHlsDataSourceFactory(createHttpDataSourceFactory(cache))
    }

    private fun loadSmoothManifest(sourceItem: SourceItem, cache: Cache?): SsManifest {
        return ParsingLoadable.load(
            /* dataSource = */
            createDataSource(cache),
            /* parser = */
            SsManifestParser(),
            /* uri = */
            Uri.parse(sourceItem.smoothSource.url),
            /* type = */
            4, // C.DATA_TYPE_MANIFEST
        )
    }

    private fun loadDashManifest(sourceItem: SourceItem, cache: Cache?): DashManifest {
        return ParsingLoadable.load(
            /* dataSource = */
            createDataSource(cache),
            /* parser = */
            BitmovinDashManifestParser(),
            /* uri = */
            Uri.parse(sourceItem.dashSource.url),
            /* type = */
            4, // C.DATA_TYPE_MANIFEST
        )
    }

    /**
     * Loads the sample format of the representation picked by streamKey and merges in the
     * manifest's format info. If no sample format can be loaded, the manifest's own format is
     * returned unchanged.
     */
    private fun loadRepresentationFormat(
        manifest: DashManifest,
        streamKey: StreamKey,
        cache: Cache?,
    ): Format {
        val representation = manifest.getRepresentation(streamKey)
        return DashUtil.loadSampleFormat(
            /* dataSource = */
            createDataSource(cache),
            /* trackType = */
            MimeTypes.getTrackType(representation.format.sampleMimeType),
            /* representation = */
            representation,
        )
            ?.withManifestFormatInfo(representation.format)
            ?: representation.format
    }

    private fun resolveDashFormat(
        manifest: DashManifest,
        streamKey: StreamKey?,
        cache: Cache?,
    ): Format? {
        // Without a key, the first period's format with DRM init data is used, and it may be null.
        // With a key, the selected representation's format is used.
        return when (streamKey) {
            null -> {
                DashUtil.loadFormatWithDrmInitData(
                    createDataSource(cache),
                    manifest.getPeriod(0),
                )
            }
            else -> {
                loadRepresentationFormat(
                    manifest,
                    streamKey,
                    cache,
                )
            }
        }
    }

    private fun <T> runWithHlsDownloader(
        item: SourceItem,
        keys: List<StreamKey>?,
        cache: Cache?,
        action: (OffThreadDownloadHelper) -> T,
    ): T {
        // A null key list becomes empty.
        val downloadMediaItem = MediaItemBuilder.build(item, keys.orEmpty())
        val downloader = DispatcherProviders.get().createOffThreadDownloadHelper()

        // use closes the helper after action returns or throws, so the helper never outlives one
        // format lookup.
        return downloader.use { _downloader ->
            _downloader.prepare(
                downloadMediaItem,
                HlsMediaSource.Factory(createHlsDataSourceFactory(cache))
                    .createMediaSource(downloadMediaItem),
            )
            action(_downloader)
        }
    }

    @Throws(IOException::class, InterruptedException::class)
    private fun resolveFormat(
        sourceItem: SourceItem,
        streamKey: StreamKey?,
        cache: Cache?,
    ): Format? {
        // Source types other than DASH, HLS and Smooth resolve to null, which makes
        // applyFormatLicense return false.
        val sourceType = sourceItem.type
        return when (sourceType) {
            MediaSourceType.DASH -> {
                val dashManifest = loadDashManifest(sourceItem, cache)
                resolveDashFormat(dashManifest, streamKey, cache)
            }
            MediaSourceType.HLS -> {
                // A single key is wrapped into a list; no key means an empty list for the media
                // item.
                val streamKeys: List<StreamKey>? = streamKey?.let {
                    listOf(it)
                }
                runWithHlsDownloader(sourceItem, streamKeys, cache) { downloader ->
                    when (downloader.awaitPrepared(5.0)) {
                        true -> downloader.downloadHelper?.getFormat()
                        else -> {
                            logger().error("Failed to fetch asset data for DRM download")
                            null
                        }
                    }
                }
            }
            MediaSourceType.SMOOTH -> {
                loadSmoothManifest(sourceItem, cache).getFormat()
            }
            else -> null
        }
    }

    @Throws(
        IOException::class,
        InterruptedException::class,
        UnsupportedDrmException::class,
        DrmSession.DrmSessionException::class,
    )
    private fun applyFormatLicense(
        drmConfiguration: DRMConfiguration,
        fileHandler: OfflineFileHandler,
        streamKeys: List<StreamKey>?,
        cache: Cache?,
    ): Boolean {
        // Only the first stream key takes part in format resolution; any further keys are ignored.
        val format = resolveFormat(
            sourceItem = offlineContent.sourceItem,
            streamKey = streamKeys?.firstOrNull(),
            cache = cache,
        ) ?: return false

        // The fetched license overwrites whatever the content file held.
        fileHandler.license = WidevineCallbackFactory.fetchLicense(
            format,
            drmConfiguration,
            userAgent,
        )

        return true
    }
}
