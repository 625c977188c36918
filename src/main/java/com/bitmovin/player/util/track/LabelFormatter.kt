/*
 * Chooses an audio track's display name from an optional source labeler, then the track's label,
 * then its id; each null falls through to the next.
 */
package com.bitmovin.player.util.track

import com.bitmovin.player.config.media.SourceItem
import com.bitmovin.player.config.track.AudioTrack

object LabelFormatter {
    /**
     * The label of the source's audio labeler, else the track's own, else its id.
     */
    @JvmStatic
    fun resolveAudioLabel(sourceItem: SourceItem?, audioTrack: AudioTrack): String =
        sourceItem?.labelingConfiguration?.audioLabeler?.getAudioLabel(audioTrack) ?: audioTrack.label ?: audioTrack.id
}
