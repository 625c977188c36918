/*
 * Event holding the ad quartile that was reached, which is never null.
 */
package com.bitmovin.player.api.event.data

import com.bitmovin.player.model.advertising.AdQuartile

data class AdQuartileEvent(val quartile: AdQuartile) : BitmovinPlayerEvent()
