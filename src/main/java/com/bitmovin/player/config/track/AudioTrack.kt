/*
 * An audio track adds its language and role list to the shared track fields.
 */
package com.bitmovin.player.config.track

class AudioTrack(
    url: String?,
    label: String?,
    id: String,
    isDefault: Boolean,
    val language: String?,
    val roles: List<MediaTrackRole>,
) : Track(url, TrackType.AUDIO, label, id, isDefault)
