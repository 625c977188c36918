/*
 * Decides whether a receiver needs the configured source and, if it does, sends the receiver
 * configuration and then one load request. The start offset travels in two places depending on the
 * receiver version: inside the media info built by CastMediaInfoBuilder, and as the load options'
 * play position.
 */
package com.bitmovin.player

import com.bitmovin.player.cast.BitmovinCastManager
import com.bitmovin.player.cast.CastMediaInfoBuilder
import com.bitmovin.player.cast.GoogleCastReceiverVersion
import com.bitmovin.player.cast.remote.CastMessagingService
import com.bitmovin.player.config.media.TimelineReferencePoint
import com.bitmovin.player.config.service.ConfigService
import com.bitmovin.player.util.TimeUtils
import com.google.android.gms.cast.MediaLoadOptions
import com.google.android.gms.cast.framework.CastSession

/**
 * Loads the configured source onto a cast session's receiver, in the form its receiver version
 * takes.
 */
internal class CastMediaLoader(
    private val castMessagingService: CastMessagingService,
    private val config: ConfigService,
) {
    /**
     * Sends the receiver configuration, then loads the source starting at the offset. Without a
     * source nothing happens; a receiver that already has the source keeps it unless forceReload.
     * V2 receivers read the start offset from the content id, V3 receivers get it as the play
     * position unless it counts from the end.
     */
    fun restart(
        castSession: CastSession,
        autoPlay: Boolean,
        playbackSpeed: Float,
        startOffset: Double,
        startOffsetTimelineReference: TimelineReferencePoint?,
        forceReload: Boolean,
    ) {
        // Both early returns are silent, and nothing is sent to the receiver.
        val sourceItem = config.playerConfiguration.sourceItem ?: return
        val remoteMediaClient = castSession.remoteMediaClient ?: return
        // The version comes from the process-wide cast manager, so every player uses the same
        // receiver form.
        val version = BitmovinCastManager.getInstance().googleCastReceiverVersion
        val mediaInfoBuilder = CastMediaInfoBuilder(sourceItem, config.playerConfiguration.remoteControlConfiguration)

        // A receiver that reports no media has no content id, so the source is always loaded onto
        // it.
        val loadedContentId = remoteMediaClient.mediaInfo?.contentId
        if (!forceReload && loadedContentId != null && mediaInfoBuilder.isSameAs(version, loadedContentId)) {
            return
        }

        // The configuration is sent before the load, so the receiver has it when the media
        // arrives.
        castMessagingService.sendReceiverConfig()
        // For a V3 receiver with offset 30 counted from the start, the play position is 30 s, sent
        // as 30000 ms. With the reference END, or on a V2 receiver, the play position is 0 and the
        // offset travels only in the media info.
        val playPosition = if (version == GoogleCastReceiverVersion.V3 &&
            startOffsetTimelineReference != TimelineReferencePoint.END
        ) startOffset else 0.0
        remoteMediaClient.load(
            mediaInfoBuilder.createMediaInfo(version, startOffset, startOffsetTimelineReference),
            MediaLoadOptions.Builder()
                .setAutoplay(autoPlay)
                .setPlayPosition(TimeUtils.secondsToMillis(playPosition))
                .setPlaybackRate(playbackSpeed.toDouble())
                .build(),
        )
    }
}
