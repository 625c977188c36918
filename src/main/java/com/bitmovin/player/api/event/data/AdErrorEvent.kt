/*
 * Ad error event with an integer code. The ad item, the message and the configuration may each be
 * null.
 */
package com.bitmovin.player.api.event.data

import com.bitmovin.player.config.advertising.AdItem
import com.bitmovin.player.model.advertising.AdConfiguration

data class AdErrorEvent(
    val adItem: AdItem?,
    val code: Int,
    val message: String?,
    val adConfiguration: AdConfiguration?
) : BitmovinPlayerEvent()
