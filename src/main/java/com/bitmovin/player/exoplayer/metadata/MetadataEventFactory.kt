/*
 * Both event kinds wrap the same model metadata under the same type tag and differ only in their
 * event class. A caller wanting both events converts the engine metadata twice.
 */
package com.bitmovin.player.exoplayer.metadata

import com.bitmovin.player.api.event.data.MetadataEvent
import com.bitmovin.player.api.event.data.MetadataParsedEvent
import com.bitmovin.player.metadata.emsg.toModelEventMessage
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.metadata.emsg.EventMessage

/**
 * Turns the engine's metadata into the player's events: its event messages, starting at the
 * given time in seconds.
 */
object MetadataEventFactory {
    private const val TYPE_EMSG = "EMSG"

    fun createParsedEvent(metadata: Metadata, timeSeconds: Double) =
        MetadataParsedEvent(toModelMetadata(metadata, timeSeconds), TYPE_EMSG)

    fun createEvent(metadata: Metadata, timeSeconds: Double) =
        MetadataEvent(toModelMetadata(metadata, timeSeconds), TYPE_EMSG)

    /**
     * Keeps only entries that are event messages, in their original order, and drops the rest.
     * Metadata with none still yields an event with an empty entry list at the given time.
     */
    private fun toModelMetadata(metadata: Metadata, timeSeconds: Double) = com.bitmovin.player.model.Metadata(
        (0 until metadata.length()).mapNotNull { (metadata.get(it) as? EventMessage)?.toModelEventMessage() },
        timeSeconds
    )
}
