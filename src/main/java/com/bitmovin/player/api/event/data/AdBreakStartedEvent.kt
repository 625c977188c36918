/*
 * Event holding the ad break that started, which may be null.
 */
package com.bitmovin.player.api.event.data

import com.bitmovin.player.model.advertising.AdBreak

data class AdBreakStartedEvent(val adBreak: AdBreak?) : BitmovinPlayerEvent()
