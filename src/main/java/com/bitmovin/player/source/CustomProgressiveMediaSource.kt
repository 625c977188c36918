/*
 * Builds progressive media sources whose periods are NetworkAwareProgressiveMediaPeriod instances
 * instead of the library's default period. The nested Factory first copies the factory's cache key
 * and tag onto the item where the item has none. It then constructs the source. Later, each
 * createPeriod call makes a fresh data source for the new period. When the supplied factory is a
 * RequestTypeDataSourceFactory, that data source is created for HttpRequestType.MEDIA_PROGRESSIVE.
 */
package com.bitmovin.player.source

import com.bitmovin.player.config.network.HttpRequestType
import com.bitmovin.player.exoplayer.upstream.RequestTypeDataSourceFactory
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.drm.DrmSessionManager
import com.google.android.exoplayer2.extractor.ExtractorsFactory
import com.google.android.exoplayer2.source.MediaPeriod
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.Allocator
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy

internal class CustomProgressiveMediaSource(
    mediaItem: MediaItem,
    dataSourceFactory: DataSource.Factory,
    extractorsFactory: ExtractorsFactory,
    drmSessionManager: DrmSessionManager,
    loadableLoadErrorHandlingPolicy: LoadErrorHandlingPolicy,
    continueLoadingCheckIntervalBytes: Int
) : ProgressiveMediaSource(
    mediaItem,
    dataSourceFactory,
    extractorsFactory,
    drmSessionManager,
    loadableLoadErrorHandlingPolicy,
    continueLoadingCheckIntervalBytes
) {

    override fun createPeriod(
        id: MediaSource.MediaPeriodId,
        allocator: Allocator,
        startPositionUs: Long
    ): MediaPeriod {

        // A RequestTypeDataSourceFactory is asked for a data source of the progressive media
        // request type; any other factory is called without a type, so plain factories still work
        // here.
        val dataSource = dataSourceFactory.let {
            if (it is RequestTypeDataSourceFactory) {
                it.createDataSource(HttpRequestType.MEDIA_PROGRESSIVE)
            } else {
                it.createDataSource()
            }
        }

        // transferListener is null when the source was prepared without one; when present it is
        // added before the period starts loading, so every read on this data source is reported to
        // it.
        transferListener?.let { dataSource.addTransferListener(it) }

        // The URI and custom cache key come from the item's playback properties, and this source
        // is passed as the period's listener, so the period reports its updates back to the
        // source.
        return NetworkAwareProgressiveMediaPeriod(
            playbackProperties.uri,
            dataSource,
            extractorsFactory,
            drmSessionManager,
            createDrmEventDispatcher(id),
            loadableLoadErrorHandlingPolicy,
            createEventDispatcher(id),
            this,
            allocator,
            playbackProperties.customCacheKey,
            continueLoadingCheckIntervalBytes
        )
    }

    /**
     * Keeps the library factory's settings (extractors, DRM, load error policy, check interval)
     * but hands them to CustomProgressiveMediaSource.
     */
    class Factory(
            dataSourceFactory: DataSource.Factory
    ) : ProgressiveMediaSource.Factory(dataSourceFactory) {

        /**
         * Requires playback properties; an item without them throws NullPointerException at the
         * !!. Values already on the item win, e.g. item key "a" and factory key "b" keep "a". When
         * the factory has no DRM session manager, the DRM helper creates one, and a null result
         * also throws.
         */
        override fun createMediaSource(mediaItem: MediaItem): ProgressiveMediaSource {
            val updatedItem: MediaItem = mediaItem.playbackProperties!!.run {
                val builder = mediaItem.buildUpon()
                // If the item has no custom cache key but the Factory has one, set it from the Factory
                if (customCacheKey == null && this@Factory.customCacheKey != null) {
                    builder.setCustomCacheKey(this@Factory.customCacheKey)
                }
                // If the item has no tag but the Factory has one, set it from the Factory
                if (tag == null && this@Factory.tag != null) {
                    builder.setTag(this@Factory.tag)
                }
                builder.build()
            }
            return CustomProgressiveMediaSource(
                updatedItem,
                dataSourceFactory,
                extractorsFactory,
                drmSessionManager ?: mediaSourceDrmHelper.create(mediaItem)!!,
                loadErrorHandlingPolicy,
                continueLoadingCheckIntervalBytes
            )
        }
    }
}
