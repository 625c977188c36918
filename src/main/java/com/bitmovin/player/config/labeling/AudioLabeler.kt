/*
 * Callback type for custom audio track labels; as a fun interface it can be a lambda.
 */
package com.bitmovin.player.config.labeling

import com.bitmovin.player.config.track.AudioTrack

/**
 * Gives the label shown for an audio track, or null to keep the track's own.
 */
fun interface AudioLabeler {
    fun getAudioLabel(audioTrack: AudioTrack): String?
}
