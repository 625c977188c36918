/*
 * Keeps three maps keyed by the same track id: tracksById lists tracks in discovery order,
 * groupsById holds the engine group behind each, and forcedIds marks ids kept out of the list.
 * Track changes run updateTracks, which syncs the maps and emits added and removed events, then
 * updateCurrentTrack, which maps the engine's selection back to a track. setSubtitle only changes
 * selector parameters and never sets currentTrack itself.
 */
package com.bitmovin.player.core.subtitle

import com.bitmovin.player.api.event.data.CueEnterEvent
import com.bitmovin.player.api.event.data.CueExitEvent
import com.bitmovin.player.api.event.data.SourceLoadedEvent
import com.bitmovin.player.api.event.data.SourceUnloadedEvent
import com.bitmovin.player.api.event.data.SubtitleAddedEvent
import com.bitmovin.player.api.event.data.SubtitleChangedEvent
import com.bitmovin.player.api.event.data.SubtitleRemovedEvent
import com.bitmovin.player.audio.AudioTrackSelector
import com.bitmovin.player.config.service.ConfigService
import com.bitmovin.player.config.track.Cue
import com.bitmovin.player.config.track.SubtitleTrack
import com.bitmovin.player.core.PlayerComponent
import com.bitmovin.player.core.subtitle.SubtitleService.Companion.SUBTITLE_OFF
import com.bitmovin.player.events.bus.EventEmitter
import com.bitmovin.player.exoplayer.ExoPlayerAdapter
import com.bitmovin.player.exoplayer.TimelineListener
import com.bitmovin.player.exoplayer.trackselection.CustomTrackSelector
import com.bitmovin.player.latency.LiveLatencyController
import com.bitmovin.player.track.roles.isForcedSubtitle
import com.bitmovin.player.track.roles.toMediaTrackRoles
import com.bitmovin.player.util.helpers.ConversionUtils
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.source.TrackGroup
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.text.TextOutput
import com.google.android.exoplayer2.trackselection.TrackSelectionArray

/**
 * Mirrors the text track groups of the text renderer as subtitle tracks. Side-loaded tracks keep
 * the source item's track object. Forced tracks are not listed: while subtitles are off, the
 * forced track in the current audio language is shown, if there is one. While a source is loaded,
 * each change of the engine's cues is emitted as CueExit for the cues that left and CueEnter for
 * those that came.
 */
internal class SubtitleManager(
    private val eventEmitter: EventEmitter,
    private val config: ConfigService,
    private val liveLatencyController: LiveLatencyController,
    private val audioTrackSelector: AudioTrackSelector,
    private val player: ExoPlayerAdapter,
    private val trackSelector: CustomTrackSelector,
) : PlayerComponent(), SubtitleService {
    private val tracksById = LinkedHashMap<String, SubtitleTrack>()
    private val groupsById = HashMap<String, TrackGroup>()
    private val forcedIds = HashSet<String>()
    private var currentTrack: SubtitleTrack = SUBTITLE_OFF
    /**
     * Numbers ids for groups whose format has no id, so the first is subtitle-0; reset starts it
     * again at 0.
     */
    private var idCounter = 0

    /**
     * The engine's cues carry no times: start and end are the player's current time in seconds when
     * a cue came, as its end is not known then. A cue's exit event carries the same cue as its enter
     * event.
     */
    private val activeCues = LinkedHashMap<com.google.android.exoplayer2.text.Cue, Cue>()
    /**
     * Cues are matched by equality: with A and B active and a new list of B and C, A exits, C
     * enters at the current time and B emits nothing. filter copies the keys first, so removing
     * inside forEach is allowed.
     */
    private val textOutput = TextOutput { cues ->
        activeCues.keys.filter { it !in cues }.forEach { eventEmitter.emit(CueExitEvent(activeCues.remove(it)!!)) }
        val time = liveLatencyController.currentTime
        cues.filter { it !in activeCues }.forEach { cue ->
            val entered = Cue(time, time, cue.text?.toString())
            activeCues[cue] = entered
            eventEmitter.emit(CueEnterEvent(entered))
        }
    }

    private val tracksChangedListener = object : TimelineListener {
        override fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {
            if (!isRunning()) return
            // Runs first so groupsById already holds new groups when the selection is mapped to an
            // id.
            updateTracks()
            updateCurrentTrack(trackSelections)
        }
    }

    override val availableSubtitles: Array<SubtitleTrack>
        get() = (listOf(SUBTITLE_OFF) + tracksById.values.filter { it.id !in forcedIds }).toTypedArray()

    override val subtitle: SubtitleTrack
        get() = currentTrack

    override fun setSubtitle(trackId: String?) {
        // Without a text renderer or mapped track info nothing changes.
        val groups = textGroups() ?: return
        val rendererIndex = textRendererIndex()
        // Choosing off, or passing null, falls back to a forced track in the audio language: with
        // audio in de and a forced de track, that track is selected.
        val groupId = if (trackId == null || trackId == SUBTITLE_OFF.id) forcedTrackIdForAudio() else trackId
        val builder = trackSelector.buildUponParameters()
        if (groupId == null) {
            // No matching forced track: the text renderer is disabled so nothing is shown.
            builder.setRendererDisabled(rendererIndex, true)
        } else {
            // An unknown id, or a group no longer in the current array, gives -1 and the call
            // returns with parameters unchanged.
            val groupIndex = groupsById[groupId]?.let { groups.indexOf(it) } ?: -1
            if (groupIndex < 0) return
            builder.setRendererDisabled(rendererIndex, false)
                .setSelectionOverride(rendererIndex, groups, ConversionUtils.createSelectionOverride(groupIndex))
        }
        trackSelector.setParameters(builder)
    }

    override fun start() {
        // The flag is set before the listeners are added, so their isRunning checks pass.
        super.start()
        player.addEventListener(tracksChangedListener)
        eventEmitter.addTypedListener(SourceLoadedEvent::class, this::onSourceLoaded)
        eventEmitter.addTypedListener(SourceUnloadedEvent::class, this::onSourceUnloaded)
        reset()
    }

    override fun stop() {
        super.stop()
        player.removeEventListener(tracksChangedListener)
        eventEmitter.removeGlobalListener(this::onSourceLoaded)
        eventEmitter.removeGlobalListener(this::onSourceUnloaded)
        reset()
    }

    private fun onSourceLoaded(event: SourceLoadedEvent) {
        // Cues are reported only from a source load until reset removes the output again.
        if (isRunning()) player.addTextOutput(textOutput)
    }

    private fun onSourceUnloaded(event: SourceUnloadedEvent) {
        if (isRunning()) reset()
    }

    /**
     * Forgets the tracks and cues and lets the next source's text renderer play again.
     */
    private fun reset() {
        player.removeTextOutput(textOutput)
        activeCues.clear()
        tracksById.clear()
        groupsById.clear()
        forcedIds.clear()
        currentTrack = SUBTITLE_OFF
        idCounter = 0
        val rendererIndex = textRendererIndex()
        // Undoes a disable left by setSubtitle; skipped when the player has no text renderer.
        if (rendererIndex >= 0) {
            trackSelector.setParameters(trackSelector.buildUponParameters().setRendererDisabled(rendererIndex, false))
        }
    }

    private fun updateTracks() {
        val groups = textGroups() ?: return
        // filterValues builds a new map, so removing while iterating its keys is allowed; each
        // removal drops the id from all three maps.
        groupsById.filterValues { groups.indexOf(it) < 0 }.keys.forEach { id ->
            groupsById.remove(id)
            forcedIds.remove(id)
            tracksById.remove(id)?.let { eventEmitter.emit(SubtitleRemovedEvent(it, currentTime())) }
        }
        for (i in 0 until groups.length) {
            val group = groups.get(i)
            // Empty groups and groups already known, compared by TrackGroup equality, are skipped,
            // so an unchanged array adds nothing.
            if (group.length == 0 || group in groupsById.values) continue
            val track = createTrack(group)
            tracksById[track.id] = track
            groupsById[track.id] = group
            // The first format decides whether a group is forced; forced tracks get no
            // SubtitleAddedEvent.
            if (group.getFormat(0).isForcedSubtitle()) {
                forcedIds.add(track.id)
            } else {
                eventEmitter.emit(SubtitleAddedEvent(track, currentTime()))
            }
        }
    }

    private fun updateCurrentTrack(trackSelections: TrackSelectionArray) {
        val rendererIndex = textRendererIndex()
        // The selection at the text renderer's index, or null when there is none, so no track is
        // selected.
        val group = if (rendererIndex < 0) null else trackSelections.get(rendererIndex)?.trackGroup
        val id = groupsById.entries.firstOrNull { it.value == group }?.key
        // No match or a forced selection reports off; getValue cannot miss because tracksById and
        // groupsById share their keys.
        val track = if (id == null || id in forcedIds) SUBTITLE_OFF else tracksById.getValue(id)
        // Compared by identity: since track objects are reused, re-selecting the current track
        // emits no event.
        if (track !== currentTrack) {
            val previous = currentTrack
            currentTrack = track
            eventEmitter.emit(SubtitleChangedEvent(previous, track))
        }
    }

    private fun createTrack(group: TrackGroup): SubtitleTrack {
        val format = group.getFormat(0)
        // A side-loaded track whose id equals the format id is returned as is, keeping its URL and
        // label.
        config.playerConfiguration.sourceItem?.subtitleTracks?.firstOrNull { it.id == format.id }?.let { return it }
        val id = format.id ?: "subtitle-${idCounter++}"
        // The label falls back to the id when no language is known; isDefault comes from the
        // default bit of the selection flags.
        return SubtitleTrack(
            null,
            format.sampleMimeType,
            format.language ?: id,
            id,
            (format.selectionFlags and C.SELECTION_FLAG_DEFAULT) != 0,
            format.language,
            format.toMediaTrackRoles(),
        )
    }

    private fun forcedTrackIdForAudio(): String? {
        // No audio track or no audio language means no forced track.
        val language = audioTrackSelector.audio?.language ?: return null
        // forcedIds is a hash set, so among forced tracks sharing a language the one returned
        // follows no insertion order.
        return forcedIds.firstOrNull { tracksById[it]?.language == language }
    }

    private fun textGroups(): TrackGroupArray? =
        textRendererIndex().takeIf { it >= 0 }?.let { trackSelector.currentMappedTrackInfo?.getTrackGroups(it) }

    private fun textRendererIndex(): Int =
        (0 until player.rendererCount).firstOrNull { player.getRendererType(it) == C.TRACK_TYPE_TEXT } ?: -1

    private fun currentTime(): Double =
        if (liveLatencyController.isStarted()) liveLatencyController.currentTime else Double.NEGATIVE_INFINITY
}
