/*
 * Event holding the previous and the new audio track; either may be null.
 */
package com.bitmovin.player.api.event.data

import com.bitmovin.player.config.track.AudioTrack

data class AudioChangedEvent(
    val oldAudioTrack: AudioTrack?,
    val newAudioTrack: AudioTrack?
) : BitmovinPlayerEvent()
