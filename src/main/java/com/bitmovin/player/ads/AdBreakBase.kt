package com.bitmovin.player.ads

import com.bitmovin.player.model.advertising.AdTag
import com.bitmovin.player.model.advertising.AdTagType
import com.bitmovin.player.model.advertising.ima.ImaAdBreakConfiguration
import java.util.UUID

/**
 * The configuration part of an ad break: its first tag and the fallback tags after it.
 */
internal open class AdBreakBase(
    override val id: String,
    override val position: String,
    override val skippableAfter: Double?,
    override val tag: AdTag,
    override val fallbackTags: Array<AdTag>,
    override val replaceContentDuration: Double?,
) : ImaAdBreakConfiguration {
    /**
     * The item's first source is the tag and the later ones are the fallback tags.
     */
    constructor(scheduledAdItem: ScheduledAdItem, adTagType: AdTagType) : this(
        UUID.randomUUID().toString(),
        scheduledAdItem.adItem.position,
        null,
        AdTag(scheduledAdItem.adItem.sources.first().tag, adTagType),
        scheduledAdItem.adItem.sources.drop(1).map { AdTag(it.tag, adTagType) }.toTypedArray(),
        scheduledAdItem.adConfiguration.replaceContentDuration,
    )
}
