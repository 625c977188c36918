/*
 * Turns one HLS SCTE tag into a player Metadata holding a single event message, timed by the tag's
 * start offset converted from microseconds to seconds.
 */
package com.bitmovin.player.util.scte

import com.bitmovin.player.model.Metadata
import com.bitmovin.player.model.emsg.EventMessage
import com.bitmovin.player.util.TimeUtils
import com.google.android.exoplayer2.source.hls.playlist.ScteTag

object ScteMetadataMapper {
    /**
     * One message per tag: the tag's name as scheme, its attributes as value, its DURATION (when
     * given) in milliseconds and the whole line as data, starting at the tag's time in seconds.
     */
    @JvmStatic
    fun map(tag: ScteTag): Metadata {
        val name = tag.tag.substringBefore(':')
        // A tag with no colon keeps its whole text as the name and gets an empty value.
        val value = tag.tag.substringAfter(':', "")
        // Example: "#EXT-X-CUE-OUT:30" has no DURATION= attribute, so its bare value becomes
        // "30.0" and then 30000 ms. Other tags without DURATION get a null duration.
        val duration = Regex("DURATION=([0-9.]+)").find(value)?.groupValues?.get(1)
            ?: value.takeIf { name == "#EXT-X-CUE-OUT" }?.toDoubleOrNull()?.toString()
        val message = EventMessage(name, value, duration?.let { (it.toDouble() * 1000).toLong() }, 0, tag.tag.toByteArray())
        return Metadata(listOf(message), TimeUtils.microsecondsToSeconds(tag.startOffsetUs))
    }
}
