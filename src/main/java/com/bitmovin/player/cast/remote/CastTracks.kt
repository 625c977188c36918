/*
 * Reads audio and subtitle track lists from the remote cast client's current media status through
 * the shared track factory.
 */
package com.bitmovin.player.cast.remote

import com.bitmovin.player.cast.CastTrackFactory
import com.bitmovin.player.config.track.AudioTrack
import com.bitmovin.player.config.track.SubtitleTrack
import com.bitmovin.player.core.subtitle.SubtitleService
import com.google.android.gms.cast.framework.media.RemoteMediaClient

fun RemoteMediaClient.getAudioTracks(): List<AudioTrack> = CastTrackFactory.createAudioTracks(mediaStatus)

fun RemoteMediaClient.getSubtitleTracks(): List<SubtitleTrack> =
    CastTrackFactory.createSubtitleTracks(mediaStatus).toMutableList().apply {
        // Appended last so that a subtitle-off choice exists even when the receiver reports no
        // subtitle tracks.
        add(SubtitleService.SUBTITLE_OFF)
    }.toList()
