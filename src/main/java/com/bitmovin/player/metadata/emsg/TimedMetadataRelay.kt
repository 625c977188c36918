package com.bitmovin.player.metadata.emsg

import com.bitmovin.player.api.event.data.MetadataParsedEvent
import com.bitmovin.player.events.bus.EventEmitter
import com.bitmovin.player.core.time.TimeService
import com.bitmovin.player.exoplayer.metadata.MetadataEventFactory
import com.bitmovin.player.exoplayer.metadata.MetadataOutputListener
import com.google.android.exoplayer2.metadata.Metadata

/**
 * Timed metadata relay. Listens for metadata from ExoPlayer, saves its associated time for later
 * (since onMetadata does not provide a time) and forwards it as a metadata event or
 * MetadataParsedEvent to the Bitmovin event emitter.
 *
 * @param shouldRelayMetadata Returns whether this relay should forward metadata.
 * @param eventEmitter The event emitter to forward the metadata to.
 * @param dashEventStreamMetadataTranslator The translation helper to determine whether arriving
 * metadata was already emitted as a parsed event.
 * @param timeService The player's current time provider. Used to assign an approximate
 * timestamp when a timestamp cannot be determined otherwise.
 */
internal class TimedMetadataRelay(
    private val shouldRelayMetadata: () -> Boolean,
    private val eventEmitter: EventEmitter,
    private val dashEventStreamMetadataTranslator: EmsgMetadataTracker,
    private val timeService: TimeService
) : MetadataOutputListener {
    /**
     * Keyed by the Metadata object. Entries accumulate until clearTimes runs on source load or
     * unload.
     */
    private val timesByMetadata = LinkedHashMap<Metadata, Double>()
    private val parsedEvents: HashSet<MetadataParsedEvent> get() = dashEventStreamMetadataTranslator.manifestEvents

    override fun onTimedMetadata(metadata: Metadata, timeSeconds: Double) {
        // Empty metadata is dropped both here and in onMetadata, so it never gets a stored time.
        if (!shouldRelayMetadata() || metadata.length() == 0) {
            return
        }
        timesByMetadata[metadata] = timeSeconds

        val parsedEvent = MetadataEventFactory.createParsedEvent(metadata, timeSeconds)
        // Skips metadata that the tracker already emitted from the manifest, so the same event is
        // not reported twice.
        if (!parsedEvents.contains(parsedEvent)) {
            eventEmitter.emit(parsedEvent)
        }
    }

    override fun onMetadata(exoMetadata: Metadata) {
        if (!shouldRelayMetadata() || exoMetadata.length() == 0) {
            return
        }
        eventEmitter.emit(MetadataEventFactory.createEvent(exoMetadata, getMetadataTime(exoMetadata)))
    }

    fun clearTimes() {
        timesByMetadata.clear()
    }

    /**
     * Without a prior onTimedMetadata call for this metadata, the current player time is used as
     * an approximation.
     */
    private fun getMetadataTime(metadata: Metadata) = timesByMetadata[metadata] ?: timeService.currentTime
}
