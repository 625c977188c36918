/*
 * Event carrying parsed DRM data, which is never null.
 */
package com.bitmovin.player.api.event.data

import com.bitmovin.player.model.drm.DrmData

data class DrmDataParsedEvent(val drmData: DrmData) : BitmovinPlayerEvent()
