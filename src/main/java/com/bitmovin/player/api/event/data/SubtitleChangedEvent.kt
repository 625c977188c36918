/*
 * Event holding the previous and the new subtitle track; either may be null.
 */
package com.bitmovin.player.api.event.data

import com.bitmovin.player.config.track.SubtitleTrack

data class SubtitleChangedEvent(
    val oldSubtitleTrack: SubtitleTrack?,
    val newSubtitleTrack: SubtitleTrack?
) : BitmovinPlayerEvent()
