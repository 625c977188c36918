/*
 * Event holding how many ads were scheduled, as an integer count.
 */
package com.bitmovin.player.api.event.data

data class AdScheduledEvent(val numberOfAds: Int) : BitmovinPlayerEvent()
