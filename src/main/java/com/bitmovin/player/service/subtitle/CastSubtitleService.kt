/*
 * Mirrors the cast receiver's subtitle track list and active subtitle from cast messages, and
 * emits SubtitleChangedEvent when the reported active track changes. setSubtitle only messages the
 * receiver and stores nothing. start subscribes to track lists, player states and cast stops, and
 * stop removes those listeners; a cast stop clears both fields.
 */
package com.bitmovin.player.service.subtitle

import com.bitmovin.player.api.event.data.CastStoppedEvent
import com.bitmovin.player.api.event.data.SubtitleChangedEvent
import com.bitmovin.player.cast.remote.CastMessagingService
import com.bitmovin.player.config.track.SubtitleTrack
import com.bitmovin.player.core.PlayerComponent
import com.bitmovin.player.core.subtitle.SubtitleService
import com.bitmovin.player.events.bus.EventEmitter
import com.bitmovin.player.services.cast.event.data.GetAvailableSubtitlesEvent
import com.bitmovin.player.services.cast.event.data.PlayerStateEvent

/**
 * The subtitles while casting: the receiver's list and its active track. Like the cast audio
 * manager, the current track changes only when the receiver reports it.
 */
internal class CastSubtitleService(
    private val castMessagingService: CastMessagingService,
    private val eventEmitter: EventEmitter,
) : PlayerComponent(), SubtitleService {
    override var availableSubtitles: Array<SubtitleTrack> = emptyArray()
        private set

    override var subtitle: SubtitleTrack? = null
        private set

    override fun setSubtitle(trackId: String?) {
        // Sends nothing when the id matches the current one, e.g. null while no track is active.
        if (trackId == subtitle?.id) return
        castMessagingService.sendMessage("setSubtitle", trackId)
    }

    override fun start() {
        super.start()
        castMessagingService.addListener(GetAvailableSubtitlesEvent::class, ::onAvailableSubtitles)
        castMessagingService.addListener(PlayerStateEvent::class, ::onPlayerState)
        eventEmitter.addTypedListener(CastStoppedEvent::class, ::onCastStopped)
    }

    override fun stop() {
        castMessagingService.removeGlobalListener(::onAvailableSubtitles)
        castMessagingService.removeGlobalListener(::onPlayerState)
        eventEmitter.removeGlobalListener(::onCastStopped)
        super.stop()
    }

    /**
     * Each media status lists the tracks anew; the list is kept while its ids stay the same.
     */
    private fun onAvailableSubtitles(event: GetAvailableSubtitlesEvent) {
        // Ids are compared in order, so a reordered list also replaces the stored one.
        if (event.subtitleTracks.map { it.id } != availableSubtitles.map { it.id }) {
            availableSubtitles = event.subtitleTracks
        }
    }

    private fun onPlayerState(event: PlayerStateEvent) {
        // A state without a subtitle leaves the selection unchanged.
        val reported = event.playerState.subtitle ?: return
        if (reported.id == subtitle?.id) return
        val oldSubtitle = subtitle
        // Prefers the listed track with that id, falling back to the reported object when the list
        // lacks it.
        subtitle = availableSubtitles.firstOrNull { it.id == reported.id } ?: reported
        eventEmitter.emit(SubtitleChangedEvent(oldSubtitle, subtitle))
    }

    private fun onCastStopped(event: CastStoppedEvent) {
        availableSubtitles = emptyArray()
        // Cleared without emitting SubtitleChangedEvent.
        subtitle = null
    }
}
