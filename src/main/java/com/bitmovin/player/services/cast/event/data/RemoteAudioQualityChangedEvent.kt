/*
 * An audio quality switch given as source and target ids, either of which may be null.
 */
package com.bitmovin.player.services.cast.event.data

import com.bitmovin.player.api.event.data.BitmovinPlayerEvent

data class RemoteAudioQualityChangedEvent(
    val sourceQualityId: String?,
    val targetQualityId: String?
) : BitmovinPlayerEvent()
