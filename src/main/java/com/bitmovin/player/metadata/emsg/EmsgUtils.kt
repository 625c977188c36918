/*
 * Helpers for EMSG tracking: they list a DASH manifest's periods in index order, test whether two
 * event sets differ, and convert ExoPlayer event messages into the player's EventMessage model.
 */
package com.bitmovin.player.metadata.emsg

import com.bitmovin.player.api.event.data.MetadataParsedEvent
import com.bitmovin.player.model.emsg.EventMessage
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.source.dash.manifest.DashManifest
import com.google.android.exoplayer2.source.dash.manifest.Period
import com.google.android.exoplayer2.metadata.emsg.EventMessage as ExoPlayerEventMessage

internal fun collectPeriods(manifest: DashManifest): MutableList<Period> {
    val periodCount = manifest.periodCount
    val periods = ArrayList<Period>(periodCount)

    for (i in 0 until periodCount) {
        periods.add(manifest.getPeriod(i))
    }

    return periods
}

internal fun isDifferent(oldEvents: HashSet<MetadataParsedEvent>, newEvents: HashSet<MetadataParsedEvent>): Boolean {
    // Equal size plus containment means equal sets; {A,B} against {A,C} has equal size but fails
    // containsAll.
    return oldEvents.size != newEvents.size || !oldEvents.containsAll(newEvents)
}

fun ExoPlayerEventMessage.toModelEventMessage(): EventMessage {
    return EventMessage(
        schemeIdUri,
        value,
        if (durationMs == C.TIME_UNSET) null else durationMs,
        id,
        messageData,
    )
}
