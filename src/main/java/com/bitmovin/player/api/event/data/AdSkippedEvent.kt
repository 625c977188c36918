/*
 * Event holding the ad that was skipped, which may be null.
 */
package com.bitmovin.player.api.event.data

import com.bitmovin.player.model.advertising.Ad

data class AdSkippedEvent(val ad: Ad?) : BitmovinPlayerEvent()
