/*
 * Parses the request body as JSON and reads its kids array. It returns a UTF-8 JSON key set of
 * type temporary, with one octet key per configured entry.
 */
package com.bitmovin.player.playback.drm

import com.bitmovin.player.config.drm.ClearKeyConfiguration
import com.google.android.exoplayer2.drm.ExoMediaDrm
import com.google.android.exoplayer2.drm.MediaDrmCallback
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

/**
 * Answers ClearKey license requests from the configured keys, with no server: each entry becomes a
 * key of the JSON key set; an entry without a key id takes the id that the request asks for.
 */
internal class ClearKeyMediaDrmCallback(private val configuration: ClearKeyConfiguration) : MediaDrmCallback {
    override fun executeKeyRequest(uuid: UUID, request: ExoMediaDrm.KeyRequest): ByteArray {
        // A request without kids gives an empty array, so entries without their own kid carry
        // none.
        val requestedKids = JSONObject(String(request.data, Charsets.UTF_8)).optJSONArray("kids") ?: JSONArray()
        val keys = JSONArray()
        configuration.entries.forEachIndexed { index, entry ->
            val kid = entry.kid ?: requestedKids.optString(index, null)
            keys.put(JSONObject().put("kty", "oct").put("k", entry.key).apply { kid?.let { put("kid", it) } })
        }
        return JSONObject().put("keys", keys).put("type", "temporary").toString().toByteArray(Charsets.UTF_8)
    }
}
