/*
 * Holds the state of one IMA ad break, passing the shared fields to AdBreakBase and keeping the
 * schedule time, current fallback index and ads itself. Three secondary constructors build it from
 * an IMA break configuration, from a scheduled item plus content duration, or from only id, time,
 * position and tag with no fallbacks.
 */
package com.bitmovin.player.ads

import com.bitmovin.player.model.advertising.Ad
import com.bitmovin.player.model.advertising.AdTag
import com.bitmovin.player.model.advertising.AdTagType
import com.bitmovin.player.model.advertising.ima.ImaAdBreak
import com.bitmovin.player.model.advertising.ima.ImaAdBreakConfiguration

internal class ImaAdBreakModel(
    id: String,
    override var scheduleTime: Double,
    replaceContentDuration: Double?,
    fallbackTags: Array<AdTag>,
    position: String,
    skippableAfter: Double?,
    tag: AdTag,
    override var currentFallbackIndex: Int?,
    override val ads: List<Ad> = mutableListOf(),
) : AdBreakBase(
    id,
    position,
    skippableAfter,
    tag,
    fallbackTags,
    replaceContentDuration,
), ImaAdBreak {
    /**
     * Example: sourceIndex 3 gives fallback index 2, while sourceIndex 0 gives null.
     */
    companion object {
        // A fallback index of zero means no fallback tag is in use
        private fun fallbackIndexOf(scheduledAdItem: ScheduledAdItem) =
            if (scheduledAdItem.sourceIndex == 0) null else scheduledAdItem.sourceIndex - 1
    }

    constructor(imaAdBreakConfig: ImaAdBreakConfiguration, scheduleTime: Double, currentFallbackIndex: Int?) : this(
        imaAdBreakConfig.id,
        scheduleTime,
        imaAdBreakConfig.replaceContentDuration,
        imaAdBreakConfig.fallbackTags,
        imaAdBreakConfig.position,
        imaAdBreakConfig.skippableAfter,
        imaAdBreakConfig.tag,
        currentFallbackIndex,
    )

    /**
     * The AdBreakBase built from the item is passed as the break configuration, and the item's
     * schedule is turned into a time using the content duration.
     */
    constructor(scheduledAdItem: ScheduledAdItem, duration: Double, adTagType: AdTagType) : this(
        AdBreakBase(scheduledAdItem, adTagType),
        scheduledAdItem.toScheduleTime(duration),
        fallbackIndexOf(scheduledAdItem),
    )

    /**
     * No replace duration, skip offset, fallback tags or fallback index are set, and ads default
     * to a new empty list.
     */
    constructor(id: String, scheduleTime: Double, position: String, tag: AdTag) : this(
        id, scheduleTime, null, emptyArray(), position, null, tag, null
    )
}
