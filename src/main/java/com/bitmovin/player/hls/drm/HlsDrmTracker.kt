/*
 * Collects Widevine scheme data from the segments of HLS media playlists whenever the player's
 * timeline changes while this component runs. It emits a DrmDataParsedEvent carrying each newly
 * seen entry's data as a PSSH box. Emitted entries are kept in drmSchemeData, so a later timeline
 * change with the same keys emits nothing. That list is emptied on SourceUnloadedEvent, so the
 * next source reports its keys again.
 */
package com.bitmovin.player.hls.drm

import com.bitmovin.player.api.event.data.DrmDataParsedEvent
import com.bitmovin.player.api.event.data.SourceUnloadedEvent
import com.bitmovin.player.config.drm.WidevineConfiguration
import com.bitmovin.player.core.PlayerComponent
import com.bitmovin.player.events.bus.EventEmitter
import com.bitmovin.player.exoplayer.ExoPlayerAdapter
import com.bitmovin.player.model.drm.DrmData
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.drm.DrmInitData.SchemeData
import com.google.android.exoplayer2.source.hls.HlsManifest

internal class HlsDrmTracker(
    private val exoPlayer: ExoPlayerAdapter,
    private val eventEmitter: EventEmitter,
) : PlayerComponent(), HlsDrmReader {
    private val drmSchemeData = mutableListOf<SchemeData>()
    private val playerListener = object : Player.EventListener {
        override fun onTimelineChanged(timeline: Timeline, reason: Int) {
            // Manifests are only processed while the tracker is running; timeline changes at other
            // times are ignored.
            if (isRunning()) {
                // Manifests that are null or not HLS are skipped without processing.
                exoPlayer.manifest?.let {
                    (it as? HlsManifest)?.also {
                        processManifest(it)
                    }
                }
            }
        }
    }

    override fun start() {
        super.start()
        exoPlayer.addEventListener(playerListener)
        eventEmitter.addTypedListenerLast(SourceUnloadedEvent::class, ::onSourceUnloaded)
    }

    override fun stop() {
        exoPlayer.removeEventListener(playerListener)
        // Removal works because a bound reference to the same function on the same instance
        // compares equal to the one registered in start.
        eventEmitter.removeGlobalListener(::onSourceUnloaded)
        super.stop()
    }

    private fun processManifest(manifest: HlsManifest) {
        val segments = manifest.mediaPlaylist.segments

        // For example, three segments sharing one key give three equal entries, distinct keeps
        // one, and that one is emitted only if it is not already tracked.
        segments.flatMap {
            it.drmInitData?.getSchemeDataForUuid(WidevineConfiguration.UUID) ?: emptyList()
        }.distinct().filterNot {
            drmSchemeData.contains(it)
        }.forEach {
            drmSchemeData.add(it)
            it.data?.let { drmData ->
                eventEmitter.emit(DrmDataParsedEvent(DrmData(drmData, DrmData.Type.PSSH_BOX)))
            }
        }
    }

    private fun onSourceUnloaded(event: SourceUnloadedEvent) {
        drmSchemeData.clear()
    }
}
