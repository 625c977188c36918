/*
 * Event holding an added audio track, which may be null, and a time value.
 */
package com.bitmovin.player.api.event.data

import com.bitmovin.player.config.track.AudioTrack

data class AudioAddedEvent(val audioTrack: AudioTrack?, val time: Double) : BitmovinPlayerEvent()
