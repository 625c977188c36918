/*
 * Relays HLS SCTE tags to the player's event bus. When the timeline reports a new media playlist,
 * its tags are passed through a seen-tag filter and emitted as MetadataParsedEvent, then placed on
 * a timed schedule that emits a MetadataEvent when playback reaches each tag. Time changes feed
 * the schedule the current position in microseconds. Seek and time-shift events pause the schedule
 * and then jump or resume it. Source load and unload clear the metadata relay's stored times, and
 * every event handler returns early unless the component is running.
 */
package com.bitmovin.player.metadata.emsg

import android.os.Handler
import com.bitmovin.player.api.event.data.MetadataEvent
import com.bitmovin.player.api.event.data.MetadataParsedEvent
import com.bitmovin.player.api.event.data.PlaybackFinishedEvent
import com.bitmovin.player.api.event.data.SeekEvent
import com.bitmovin.player.api.event.data.SeekedEvent
import com.bitmovin.player.api.event.data.SourceLoadEvent
import com.bitmovin.player.api.event.data.SourceUnloadedEvent
import com.bitmovin.player.api.event.data.TimeChangedEvent
import com.bitmovin.player.api.event.data.TimeShiftEvent
import com.bitmovin.player.api.event.data.TimeShiftedEvent
import com.bitmovin.player.config.media.MediaSourceType
import com.bitmovin.player.core.PlayerComponent
import com.bitmovin.player.events.bus.EventEmitter
import com.bitmovin.player.core.time.TimeService
import com.bitmovin.player.exoplayer.ExoPlayerAdapter
import com.bitmovin.player.exoplayer.TimelineListener
import com.bitmovin.player.exoplayer.TimelineUtils
import com.bitmovin.player.util.TimeUtils
import com.bitmovin.player.util.TimedEventSchedule
import com.bitmovin.player.util.TimedEventSchedule.ScheduleListener
import com.bitmovin.player.util.scte.ScteMetadataMapper
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.hls.HlsManifest
import com.google.android.exoplayer2.source.hls.playlist.HlsMediaPlaylist
import com.google.android.exoplayer2.source.hls.playlist.ScteTag

/**
 * Relay that listens to and parses `HlsMediaPlaylist.scteTags`.
 *
 * @param handler Handler for the Player main looper.
 * @param eventEmitter Bitmovin player event emitter.
 * @param exoPlayer ExoPlayerAdapter instance.
 * @param schedule Schedule instance used to tick the manifest SCTE tags.
 */
internal class ScteCueRelay(
    private val handler: Handler,
    private val eventEmitter: EventEmitter,
    private val exoPlayer: ExoPlayerAdapter,
    private val schedule: TimedEventSchedule<ScteTag>,
    dashEventStreamMetadataTranslator: EmsgMetadataTracker,
    timeService: TimeService
) : PlayerComponent(), ScteTagListener, ScheduleListener<ScteTag> {

    /**
     * Given ::isRunning, so the relay stops forwarding ExoPlayer metadata as soon as this
     * component is stopped.
     */
    private val metadataRelay = TimedMetadataRelay(::isRunning, eventEmitter, dashEventStreamMetadataTranslator, timeService)
    /**
     * Last processed playlist; comparing against it keeps repeated timeline updates with an
     * unchanged playlist from re-emitting and rescheduling tags.
     */
    private var currentPlaylist: HlsMediaPlaylist? = null
    private val timelineListener = object : TimelineListener {
        override fun onTimelineChanged(timeline: Timeline, manifest: Any?, reason: Int) {
            if (isRunning() && manifest is HlsManifest && manifest.mediaPlaylist != currentPlaylist) {
                // A value of 0 means the offset is not captured yet, so it is read from the first
                // non-empty timeline and then kept; a placeholder window leaves it at the fallback
                // 0, to be read again next time.
                if (timeOffset == 0L && !timeline.isEmpty) {
                    timeOffset = resolveWindowStart(timeline, fallback = 0L)
                }
                currentPlaylist = manifest.mediaPlaylist
                processScteTags(manifest.mediaPlaylist, timeline)
            }
        }
    }
    /**
     * Handed to TagUtils.excludeSeen to filter which tags are emitted as parsed events; this class
     * never clears it, so it persists across source loads.
     */
    private val seenTags = HashSet<ScteTag>()

    // Window start of the first non-empty timeline, used as the base for tag start offsets.
    private var timeOffset = 0L
    /**
     * Target in seconds from the last SeekEvent or TimeShiftEvent; null means no target is
     * pending.
     */
    private var pendingSeekTarget: Double? = null

    override fun start() {
        super.start()

        exoPlayer.addMetadataOutput(metadataRelay)
        exoPlayer.addEventListener(timelineListener)
        with(eventEmitter) {
            addTypedListener(TimeShiftedEvent::class, ::onTimeShifted)
            addTypedListener(TimeShiftEvent::class, ::onTimeShift)
            addTypedListener(SeekedEvent::class, ::onSeeked)
            addTypedListener(SeekEvent::class, ::onSeek)
            addTypedListener(SourceLoadEvent::class, ::onSourceLoad)
            addTypedListener(SourceUnloadedEvent::class, ::onSourceUnloaded)
            addTypedListener(PlaybackFinishedEvent::class, ::onPlaybackFinished)
        }
        // Set last, so scheduled tags only reach onScheduled once all listeners are registered.
        schedule.listener = this
    }

    override fun stop() {
        schedule.listener = null
        with(eventEmitter) {
            removeGlobalListener(::onSourceLoad)
            removeGlobalListener(::onSourceUnloaded)
            removeGlobalListener(::onSeek)
            removeGlobalListener(::onSeeked)
            removeGlobalListener(::onTimeShift)
            removeGlobalListener(::onTimeShifted)
            // onTimeChanged is registered only in onSourceLoad for HLS sources, but is removed
            // here unconditionally.
            removeGlobalListener(::onTimeChanged)
            removeGlobalListener(::onPlaybackFinished)
        }
        exoPlayer.removeEventListener(timelineListener)
        exoPlayer.removeMetadataOutput(metadataRelay)

        super.stop()
    }

    private fun onSeek(event: SeekEvent) {
        if (!isRunning()) {
            return
        }
        // The schedule is paused so no tag fires while the position jumps; onSeeked later applies
        // the stored target.
        pendingSeekTarget = event.seekTarget
        schedule.pause()
    }

    private fun onSeeked(event: SeekedEvent) {
        if (!isRunning()) {
            return
        }
        applySeekTarget(pendingSeekTarget)
    }

    private fun onTimeShift(event: TimeShiftEvent) {
        if (!isRunning()) {
            return
        }
        pendingSeekTarget = event.target
        schedule.pause()
    }

    private fun onTimeShifted(event: TimeShiftedEvent) {
        if (!isRunning()) {
            return
        }
        applySeekTarget(pendingSeekTarget)
    }

    private fun onSourceLoad(event: SourceLoadEvent) {
        if (!isRunning()) {
            return
        }

        metadataRelay.clearTimes()

        if (event.source.type == MediaSourceType.HLS) {
            // Only HLS sources drive the schedule from time changes; any other source type
            // detaches the listener so the schedule stops advancing.
            eventEmitter.addTypedListener(TimeChangedEvent::class, ::onTimeChanged)
        } else {
            eventEmitter.removeGlobalListener(::onTimeChanged)
        }
    }

    private fun onSourceUnloaded(event: SourceUnloadedEvent) {
        if (!isRunning()) {
            return
        }

        metadataRelay.clearTimes()
    }

    private fun onPlaybackFinished(event: PlaybackFinishedEvent) {
        if (!isRunning()) {
            return
        }

        // Stops the schedule at the end of playback; a later seek or time shift reaches it again
        // through applySeekTarget.
        schedule.stop()
    }

    private fun onTimeChanged(event: TimeChangedEvent) {
        if (!isRunning()) {
            return
        }
        // Posted to the main-looper handler, so the ExoPlayer timeline and position are read there
        // and not on the event's thread.
        handler.post { updateSchedule() }
    }

    private fun updateSchedule() {
        // Result is in microseconds. For example, a window start of 10,000 ms plus a position of
        // 4,000 ms gives 14,000,000 µs.
        val currentTime = resolveWindowStart(exoPlayer.currentTimeline, 0) +
                TimeUtils.msToUs(exoPlayer.currentPosition)
        schedule.updatePosition(currentTime)
    }

    /**
     * The offset handed to tagsFrom is the current window start minus timeOffset; for example, a
     * first window at 10,000,000 µs and a current one at 16,000,000 µs give 6,000,000 µs.
     */
    private fun processScteTags(playlist: HlsMediaPlaylist, timeline: Timeline) {
        TagUtils.tagsFrom(
            tags = playlist.scteTags,
            offset = resolveWindowStart(timeline, 0) - timeOffset
        ).let { tags ->
            TagUtils.excludeSeen(
                tags = tags,
                seen = seenTags
            ).forEach { eventEmitter.emit(MetadataParsedEvent(ScteMetadataMapper.map(it), "SCTE")) }

            // Every tag from this playlist is rescheduled, including ones already emitted as
            // parsed events.
            scheduleTags(tags, timeOffset)
        }
    }

    /**
     * Called by the schedule when the position reaches a tag's time, turning the tag into a
     * MetadataEvent of type "SCTE".
     */
    override fun onScheduled(timeUs: Long, data: ScteTag) {
        if (!isRunning()) {
            return
        }
        eventEmitter.emit(MetadataEvent(ScteMetadataMapper.map(data), "SCTE"))
    }

    /**
     * A null target resumes where the schedule paused. Otherwise the target is cleared and the
     * schedule seeks to it in microseconds, e.g. 12.5 s becomes 12,500,000 µs.
     */
    private fun applySeekTarget(target: Double?) {
        if (target == null) {
            schedule.resume()
        } else {
            pendingSeekTarget = null
            schedule.seekTo(TimeUtils.secondsToMicroseconds(target))
        }
    }

    /**
     * Uses the window at the current window index and returns microseconds. A missing or
     * placeholder window yields the fallback, and an unset window start falls back to
     * positionInFirstPeriodMs. For example, a windowStartTimeMs of 1,000 gives 1,000,000.
     */
    private fun resolveWindowStart(timeline: Timeline, fallback: Long): Long {
        val window = TimelineUtils.getWindow(timeline, exoPlayer.currentWindowIndex)
        return if (window == null || window.isPlaceholder) {
            fallback
        } else if (window.windowStartTimeMs == C.TIME_UNSET) {
            TimeUtils.msToUs(window.positionInFirstPeriodMs)
        } else {
            TimeUtils.msToUs(window.windowStartTimeMs)
        }
    }

    private fun scheduleTags(tags: List<ScteTag>, offset: Long) {
        // Clearing first drops tags from the previous playlist, so the schedule holds only the
        // current list, each at startOffsetUs plus timeOffset.
        schedule.clear()
        tags.forEach { tag -> schedule.scheduleTag(tag.startOffsetUs + offset, tag) }
    }
}
