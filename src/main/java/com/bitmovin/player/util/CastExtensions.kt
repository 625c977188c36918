package com.bitmovin.player.util

import com.bitmovin.player.config.drm.ClearKeyConfigurationEntry
import com.bitmovin.player.config.track.SubtitleTrack
import com.google.android.gms.cast.MediaTrack
import org.json.JSONObject

/**
 * A key of a ClearKey license ({"kty":"oct","k":key,"kid":kid}); the given key id stands in for a
 * missing one.
 */
fun ClearKeyConfigurationEntry.toJsonObject(defaultKid: String): JSONObject =
    JSONObject().put("kty", "oct").put("k", key).put("kid", kid ?: defaultKid)

/**
 * Text tracks for cast media, numbered from 1 in list order; the receiver reports them under
 * these numbers.
 */
fun List<SubtitleTrack>.toMediaTrackList(): List<MediaTrack> = mapIndexed { index, track ->
    MediaTrack.Builder(index + 1L, MediaTrack.TYPE_TEXT)
        .setContentId(track.url)
        .setContentType(track.mimeType)
        .setName(track.label)
        .setLanguage(track.language)
        .build()
}
