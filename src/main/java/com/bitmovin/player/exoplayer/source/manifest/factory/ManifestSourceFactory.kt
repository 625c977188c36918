/*
 * Picks an engine media source factory per media item from its MIME type and builds the source
 * with it. DASH and SmoothStreaming factories get manifestDataSourceFactory. HLS and progressive
 * factories get manifestSource's factory, HLS wrapped for playlist loading. A DRM session manager
 * set on this factory is handed to whichever factory is picked.
 */
package com.bitmovin.player.exoplayer.source.manifest.factory

import com.bitmovin.player.exoplayer.source.manifest.ManifestSource
import com.bitmovin.player.util.MimeType
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.drm.DrmSessionManager
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.MediaSourceFactory
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.hls.DefaultHlsDataSourceFactory
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource
import com.google.android.exoplayer2.upstream.DataSource

/**
 * Makes the engine's source for a media item by its MIME type (DASH, HLS, SmoothStreaming, else a
 * progressive file): manifests load through [manifestDataSourceFactory], media through
 * [manifestSource].
 */
internal class ManifestSourceFactory(
    private val manifestSource: ManifestSource,
    private val manifestDataSourceFactory: DataSource.Factory,
) : MediaSourceFactory {
    /**
     * Null until setDrmSessionManager is called, and null is then passed on unchanged.
     */
    private var drmSessionManager: DrmSessionManager? = null

    /**
     * Returns this factory, so the call chains as the MediaSourceFactory contract expects.
     */
    override fun setDrmSessionManager(drmSessionManager: DrmSessionManager?): MediaSourceFactory = apply {
        this.drmSessionManager = drmSessionManager
    }

    override fun createMediaSource(mediaItem: MediaItem): MediaSource {
        // The item's MIME type is lowercased before matching. An item without playback properties
        // or without a MIME type gives null and falls to the progressive branch.
        val factory: MediaSourceFactory = when (mediaItem.playbackProperties?.mimeType?.lowercase()) {
            MimeType.Dash.value -> DashMediaSource.Factory(manifestDataSourceFactory)
            // Only the HLS constant is lowercased here; the DASH and SmoothStreaming constants are
            // compared exactly as they are defined.
            MimeType.Hls.value.lowercase() -> HlsMediaSource.Factory(DefaultHlsDataSourceFactory(manifestSource.dataSourceFactory))
            MimeType.SmoothStreaming.value -> SsMediaSource.Factory(manifestDataSourceFactory)
            else -> ProgressiveMediaSource.Factory(manifestSource.dataSourceFactory)
        }
        // A new engine factory is made for every item, so a DRM manager set once applies to all
        // sources created after it.
        return factory.setDrmSessionManager(drmSessionManager).createMediaSource(mediaItem)
    }
}
