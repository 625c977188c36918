/*
 * Event describing a started ad. Source type, index, duration, schedule time and skip offset are
 * required, while the URL, position and ad may be null.
 */
package com.bitmovin.player.api.event.data

import com.bitmovin.player.config.advertising.AdSourceType
import com.bitmovin.player.model.advertising.Ad

data class AdStartedEvent(
    val sourceType: AdSourceType,
    val clickThroughUrl: String?,
    val index: Int,
    val duration: Double,
    val scheduleTime: Double,
    val position: String?,
    val skipOffset: Double,
    val ad: Ad?
) : BitmovinPlayerEvent()
