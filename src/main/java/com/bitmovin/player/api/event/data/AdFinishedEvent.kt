/*
 * Event holding the ad that finished, which may be null.
 */
package com.bitmovin.player.api.event.data

import com.bitmovin.player.model.advertising.Ad

data class AdFinishedEvent(val ad: Ad?) : BitmovinPlayerEvent()
