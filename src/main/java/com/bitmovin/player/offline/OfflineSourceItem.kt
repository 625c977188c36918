/*
 * Extends a source description with offline storage details: an optional DRM identifier, a cache
 * directory, an optional track state file and a flag restricting playback to offline. Four
 * constructors mirror the parent's progressive list, single progressive, adaptive and URL forms,
 * and each assigns the same four fields after the parent call. fromSourceItem converts an existing
 * source by choosing the constructor from its type, then copying metadata, subtitle tracks, DRM
 * configurations and playback settings onto the result.
 */
package com.bitmovin.player.offline

import com.bitmovin.player.config.media.AdaptiveSource
import com.bitmovin.player.config.media.MediaSourceType
import com.bitmovin.player.config.media.ProgressiveSource
import com.bitmovin.player.config.media.SourceItem
import com.bitmovin.player.json.SourceItemAdapter
import com.google.gson.annotations.JsonAdapter
import java.io.File

/**
 * Used to tell the [OfflineContentManager] which resource should be downloaded.
 *
 * @param adaptiveSource contains the source information
 * @param cacheDirectory Directory of where the downloaded segments should be cached
 */
@Suppress("KDocUnresolvedReference")
@JsonAdapter(SourceItemAdapter::class)
public open class OfflineSourceItem : SourceItem {
    /**
     * Null when no identifier is known; fromSourceItem always passes null here.
     */
    public var drmId: ByteArray?
    public var cacheDirectory: File
    public var trackStateFile: File?
    public var isRestrictToOffline: Boolean

    /**
     * For Progressive Source types
     */
    public constructor(
        progressiveSources: List<ProgressiveSource>,
        drmId: ByteArray?,
        cacheDirectory: File,
        trackStateFile: File?,
        restrictToOffline: Boolean
    ) : super(progressiveSources) {
        this.drmId = drmId
        this.cacheDirectory = cacheDirectory
        this.trackStateFile = trackStateFile
        this.isRestrictToOffline = restrictToOffline
    }

    /**
     * For Progressive Source types
     */
    public constructor(
        progressiveSource: ProgressiveSource,
        drmId: ByteArray?,
        cacheDirectory: File,
        trackStateFile: File?,
        restrictToOffline: Boolean
    ) : super(progressiveSource) {
        this.drmId = drmId
        this.cacheDirectory = cacheDirectory
        this.trackStateFile = trackStateFile
        this.isRestrictToOffline = restrictToOffline
    }

    /**
     * For adaptive Source types (DASH, HLS, Smooth Streaming)
     */
    public constructor(
        adaptiveSource: AdaptiveSource,
        drmId: ByteArray?,
        cacheDirectory: File,
        trackStateFile: File?,
        restrictToOffline: Boolean
    ) : super(adaptiveSource) {
        this.drmId = drmId
        this.cacheDirectory = cacheDirectory
        this.trackStateFile = trackStateFile
        this.isRestrictToOffline = restrictToOffline
    }

    /**
     * Passes the URL string straight to the parent constructor, then sets the offline fields
     * exactly as the other constructors do.
     */
    public constructor(
        url: String,
        drmId: ByteArray?,
        cacheDirectory: File,
        trackStateFile: File?,
        restrictToOffline: Boolean
    ) : super(url) {
        this.drmId = drmId
        this.cacheDirectory = cacheDirectory
        this.trackStateFile = trackStateFile
        this.isRestrictToOffline = restrictToOffline
    }

    public companion object {
        @JvmStatic
        public fun fromSourceItem(sourceItem: SourceItem, cacheDirectory: File): OfflineSourceItem {
            // Picks the constructor by source type; for example, an HLS item passes its hlsSource
            // to the adaptive constructor. Any other type throws IllegalArgumentException.
            // Converted items start without a DRM identifier or track state file, and with offline
            // restriction off.
            val offlineSourceItem = when (sourceItem.type) {
                MediaSourceType.DASH -> OfflineSourceItem(sourceItem.dashSource, null, cacheDirectory, null, false)
                MediaSourceType.HLS -> OfflineSourceItem(sourceItem.hlsSource, null, cacheDirectory, null, false)
                MediaSourceType.SMOOTH -> OfflineSourceItem(sourceItem.smoothSource, null, cacheDirectory, null, false)
                MediaSourceType.PROGRESSIVE -> OfflineSourceItem(sourceItem.progressiveSources, null, cacheDirectory, null, false)
                else -> throw IllegalArgumentException("Provided SourceItem has no type.")
            }

            // The parent constructor only receives the media source, so everything else is applied
            // to the new instance afterwards.
            offlineSourceItem.apply {
                title = sourceItem.title
                description = sourceItem.description
                // A missing poster source yields a null URL, passed along with the persistence
                // flag.
                setPosterImage(sourceItem.posterSource?.url, sourceItem.isPosterPersistent)

                // Tracks are added one at a time through addSubtitleTrack, in the source's order.
                sourceItem.subtitleTracks.forEach {
                    offlineSourceItem.addSubtitleTrack(it)
                }

                sourceItem.drmConfigurations.forEach {
                    offlineSourceItem.addDRMConfiguration(it)
                }

                // The remaining settings are assigned one to one from the source item.
                thumbnailTrack = sourceItem.thumbnailTrack
                labelingConfiguration = sourceItem.labelingConfiguration
                vrConfiguration = sourceItem.vrConfiguration
                videoCodecPriority = sourceItem.videoCodecPriority
                audioCodecPriority = sourceItem.audioCodecPriority
            }

            return offlineSourceItem
        }
    }
}
