/*
 * Event holding the clicked ad's click-through URL, which may be null.
 */
package com.bitmovin.player.api.event.data

data class AdClickedEvent(val clickThroughUrl: String?) : BitmovinPlayerEvent()
