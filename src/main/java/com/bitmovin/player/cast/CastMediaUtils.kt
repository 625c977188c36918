/*
 * Derives each field of a Cast MediaInfo from a SourceItem: content id, content type, metadata and
 * custom data. Every method that depends on the receiver version branches between V2 and V3. V2
 * packs the whole item into a JSON content id with a JSON MIME type. V3 uses a plain content id
 * plus custom data that carries the first DRM configuration, the item's metadata and the
 * credential flags from the remote control configuration. CastMediaInfoBuilder calls these methods
 * in turn to fill one MediaInfo.Builder.
 */
package com.bitmovin.player.cast

import android.net.Uri
import com.bitmovin.player.CafDrmSystem
import com.bitmovin.player.cast.data.caf.CafDrmConfig
import com.bitmovin.player.cast.data.caf.CafSourceOptions
import com.bitmovin.player.cast.data.caf.MediaInfoCustomData
import com.bitmovin.player.config.RemoteControlConfiguration
import com.bitmovin.player.config.drm.ClearKeyConfiguration
import com.bitmovin.player.config.drm.DRMConfiguration
import com.bitmovin.player.config.drm.DRMSystems
import com.bitmovin.player.config.media.SourceItem
import com.bitmovin.player.config.media.TimelineReferencePoint
import com.bitmovin.player.json.JsonConverter
import com.bitmovin.player.util.Base64Utils
import com.bitmovin.player.util.MediaItemBuilder
import com.bitmovin.player.util.MimeType
import com.bitmovin.player.util.toJsonObject
import com.google.android.exoplayer2.C
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.common.images.WebImage
import com.google.gson.JsonObject
import org.json.JSONArray
import org.json.JSONObject

object CastMediaUtils {
    /**
     * Serializes with the player's Gson converter, then reparses into org.json, because Cast
     * custom data is an org.json JSONObject. Null in gives null out.
     */
    private fun MediaInfoCustomData?.toJsonObject(): JSONObject? = this?.let {
        JSONObject(JsonConverter.getInstance().toJson(it))
    }

    fun createCustomData(
        sourceItem: SourceItem,
        googleCastReceiverVersion: GoogleCastReceiverVersion,
        remoteControlConfiguration: RemoteControlConfiguration,
    ): MediaInfoCustomData? {
        // Only V3 gets custom data. Every other version gets null.
        return when (googleCastReceiverVersion) {
            GoogleCastReceiverVersion.V3 -> buildCafCustomData(sourceItem, remoteControlConfiguration)
            else -> null
        }
    }

    fun createCustomDataJson(
        customData: MediaInfoCustomData?,
    ): JSONObject? {
        return customData.toJsonObject()
    }

    fun getContentType(sourceItem: SourceItem, googleCastReceiverVersion: GoogleCastReceiverVersion): String {
        return when (googleCastReceiverVersion) {
            // V2 sends JSON as its content id, so the content type is the JSON MIME type.
            GoogleCastReceiverVersion.V2 -> MimeType.Json.value
            GoogleCastReceiverVersion.V3 -> MediaItemBuilder.buildMimeType(sourceItem)
        }
    }

    fun createContentId(
        sourceItem: SourceItem,
        googleCastReceiverVersion: GoogleCastReceiverVersion,
        startOffsetSeconds: Double,
        startOffsetTimelineReference: TimelineReferencePoint?,
    ): String {
        return when (googleCastReceiverVersion) {
            GoogleCastReceiverVersion.V2 -> {
                // The item is serialized to a Gson tree and an "options" object is added before
                // turning it back into a string.
                JsonConverter.getInstance().toJsonTree(sourceItem).asJsonObject
                    .apply {
                        add(
                            "options",
                            JsonObject().apply {
                                // Example: 30.0 with END gives options
                                // {"startOffset":30.0,"startOffsetTimelineReference":"end"}. With
                                // a null reference, only startOffset is written. Any other enum
                                // value also writes nothing.
                                addProperty("startOffset", startOffsetSeconds)

                                startOffsetTimelineReference?.let {
                                    when (it) {
                                        TimelineReferencePoint.START ->
                                            addProperty(
                                                "startOffsetTimelineReference",
                                                "start",
                                            )
                                        TimelineReferencePoint.END ->
                                            addProperty(
                                                "startOffsetTimelineReference",
                                                "end",
                                            )
                                        else -> { /* intentionally do nothing */ }
                                    }
                                }
                            },
                        )
                    }.let { JsonConverter.getInstance().toJson(it) }
            }
            GoogleCastReceiverVersion.V3 -> MediaItemBuilder.buildContentId(sourceItem)
        }
    }

    fun createMetadata(sourceItem: SourceItem): MediaMetadata {
        return MediaMetadata(MediaMetadata.MEDIA_TYPE_GENERIC).apply {
            // A missing title or description is stored as an empty string, not left out.
            putString("title", sourceItem.title ?: "")
            putString("description", sourceItem.description ?: "")

            // At most one image is added, and only when a poster source exists.
            sourceItem.posterSource?.let {
                addImage(WebImage(Uri.parse(it.url)))
            }
        }
    }

    /**
     * Creates a MediaInfoCustomData object from the given SourceItem.
     *
     * @return MediaInfoCustomData object
     */
    private fun buildCafCustomData(
        sourceItem: SourceItem,
        remoteControlConfiguration: RemoteControlConfiguration,
    ): MediaInfoCustomData {
        // Only the first DRM configuration is used. With none, the DRM part is null, but the
        // custom data is still built.
        return sourceItem.drmConfigurations.firstOrNull()?.let { it ->
            createCafDrmConfig(
                it,
                remoteControlConfiguration.sendDrmLicenseRequestsWithCredentials,
            )
        }.let {
            // The source options take the segment and manifest credential flags, in that order.
            MediaInfoCustomData(
                it,
                sourceItem.metadata,
                CafSourceOptions(
                    remoteControlConfiguration.sendSegmentRequestsWithCredentials,
                    remoteControlConfiguration.sendManifestRequestsWithCredentials,
                ),
            )
        }
    }

    private fun createCafDrmConfig(
        drmConfig: DRMConfiguration,
        withCredentials: Boolean,
    ): CafDrmConfig {
        // An unknown DRM UUID throws IllegalArgumentException, which propagates out of
        // createMediaInfo. ClearKey gets an inline license URL, and any other system falls back to
        // an empty string when licenseUrl is null. Header entries with a null key are dropped,
        // null values become empty strings, and a null header map stays null.
        return CafDrmConfig(
            drmSystem = when (drmConfig.uuid) {
                DRMSystems.WIDEVINE_UUID -> CafDrmSystem.Widevine
                DRMSystems.CLEARKEY_UUID -> CafDrmSystem.Clearkey
                C.PLAYREADY_UUID -> CafDrmSystem.Playready
                else -> throw IllegalArgumentException("Unknown DRM system: ${drmConfig.uuid}")
            },
            licenseUrl = when (drmConfig) {
                is ClearKeyConfiguration -> createClearKeyLicenseUrl(drmConfig)
                else -> drmConfig.licenseUrl ?: ""
            },
            headers = drmConfig.httpHeaders?.filter { it.key != null }?.mapValues { it.value ?: "" },
            withCredentials = withCredentials,
        )
    }

    /**
     * Embeds the ClearKey entries in the URL itself, as a base64 JSON data URI, instead of
     * pointing to a license server.
     */
    private fun createClearKeyLicenseUrl(clearKeyDrmConfig: ClearKeyConfiguration): String {
        val keys = JSONArray()
        // Each entry becomes one element of the "keys" array.
        clearKeyDrmConfig.entries.forEach { keys.put(it.toJsonObject("")) }
        val jsonObject = JSONObject()
        jsonObject.put("keys", keys)
        // The result is "data:application/json;base64," followed by the encoded {"keys":[...]}
        // text.
        return "data:application/json;base64," + Base64Utils.encode(jsonObject.toString().toByteArray())
    }
}
