/*
 * Turns the event streams in DASH manifests into emitted MetadataParsedEvent objects whenever the
 * timeline changes through a source update. The constructor registers a source-unloaded listener
 * and a timeline listener, and release removes both. The timeline callback takes the manifest of
 * window 0, and processManifest builds one event per stream message with its time in seconds. It
 * emits only events absent from manifestEvents, which holds the previous set so that repeated
 * refreshes don't emit again. Clearing that set on unload lets a new source emit every event once
 * more.
 */
package com.bitmovin.player.metadata.emsg

import com.bitmovin.player.api.event.data.MetadataParsedEvent
import com.bitmovin.player.api.event.listener.OnSourceUnloadedListener
import com.bitmovin.player.events.bus.EventEmitter
import com.bitmovin.player.exoplayer.ExoPlayerAdapter
import com.bitmovin.player.exoplayer.TimelineUtils
import com.bitmovin.player.model.Metadata
import com.bitmovin.player.util.TimeUtils
import com.google.android.exoplayer2.source.dash.manifest.DashManifest

internal class EmsgMetadataTracker(
    private val eventEmitter: EventEmitter,
    private val exoPlayer: ExoPlayerAdapter,
) {
    /**
     * Readable from outside but only reassigned here; membership checks rely on
     * MetadataParsedEvent equals and hashCode.
     */
    var manifestEvents = HashSet<MetadataParsedEvent>()
        private set

    private val sourceUnloadedListener = OnSourceUnloadedListener {
        manifestEvents.clear()
    }

    private val timelineListener = object : com.google.android.exoplayer2.Player.EventListener {
        override fun onTimelineChanged(timeline: com.google.android.exoplayer2.Timeline, reason: Int) {
            // Other change reasons and empty timelines are ignored.
            if (reason == com.google.android.exoplayer2.Player.TIMELINE_CHANGE_REASON_SOURCE_UPDATE &&
                !timeline.isEmpty()
            ) {
                // Only window 0 is inspected; a missing window or a non-DASH manifest ends the
                // callback.
                val window = TimelineUtils.getWindow(timeline, 0) ?: return
                val manifest = (window.manifest as? DashManifest) ?: return

                processManifest(manifest)
            }
        }
    }

    init {
        eventEmitter.addListener(sourceUnloadedListener)
        exoPlayer.addEventListener(timelineListener)
    }

    fun release() {
        eventEmitter.removeListener(sourceUnloadedListener)
        exoPlayer.removeEventListener(timelineListener)
    }

    private fun processManifest(manifest: DashManifest) {
        // A fresh set per manifest, so events no longer in the manifest drop out of manifestEvents
        // once it is replaced.
        val parsedEvents = HashSet<MetadataParsedEvent>()

        collectPeriods(manifest).forEach { period ->
            period.eventStreams.forEach { eventStream ->
                eventStream.presentationTimesUs.zip(eventStream.events).forEach { (time, message) ->
                    val emsgEventMessage = listOf(message.toModelEventMessage())
                    // Presentation times are microseconds within the period, truncated to
                    // milliseconds. For example, 2_500_999 µs in a period starting at 10_000 ms
                    // gives 2_500 + 10_000 = 12_500 ms before conversion.
                    val overallTime = TimeUtils.millisecondsToSeconds(time / 1_000 + period.startMs)
                    val metadata = Metadata(emsgEventMessage, overallTime)

                    val metadataParsedEvent = MetadataParsedEvent(metadata, "EMSG")
                    parsedEvents += metadataParsedEvent

                    // Compared against the previous manifest's set, not the one being built, so
                    // every new message in this pass is emitted.
                    if (!manifestEvents.contains(metadataParsedEvent)) {
                        eventEmitter.emit(metadataParsedEvent)
                    }
                }
            }
        }

        // For example, old {A,B} and new {A,B} keep the old set, while new {A,C} replaces it, so B
        // is emitted again if it later returns.
        if (isDifferent(manifestEvents, parsedEvents)) {
            manifestEvents = parsedEvents
        }
    }
}
