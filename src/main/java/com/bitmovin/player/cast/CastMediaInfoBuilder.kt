/*
 * Builds the Cast MediaInfo that is sent to a receiver for one source item, and checks whether a
 * receiver's current media is that same item. The format depends on the receiver version. V2
 * receivers get the whole item serialized as JSON, with an added "options" object, in the content
 * id. V3 receivers get a plain content id, a MIME type, custom data and subtitle tracks. All the
 * per-field values come from CastMediaUtils. The constructor's source item and remote control
 * configuration are used by both methods.
 */
package com.bitmovin.player.cast

import com.bitmovin.player.config.RemoteControlConfiguration
import com.bitmovin.player.config.media.SourceItem
import com.bitmovin.player.config.media.TimelineReferencePoint
import com.bitmovin.player.json.JsonConverter
import com.bitmovin.player.util.MediaItemBuilder
import com.bitmovin.player.util.toMediaTrackList
import com.google.android.gms.cast.MediaInfo
import com.google.gson.JsonObject
import com.google.gson.JsonParser

class CastMediaInfoBuilder(
    private val sourceItem: SourceItem,
    private val remoteControlConfiguration: RemoteControlConfiguration,
) {
    /**
     * The start offset and timeline reference only affect the V2 content id. The V3 content id
     * ignores them.
     */
    fun createMediaInfo(
        googleCastReceiverVersion: GoogleCastReceiverVersion,
        startOffsetSeconds: Double,
        startOffsetTimelineReference: TimelineReferencePoint?,
    ): MediaInfo {
        val metadata = CastMediaUtils.createMetadata(sourceItem)

        return MediaInfo.Builder(
            CastMediaUtils.createContentId(
                sourceItem,
                googleCastReceiverVersion,
                startOffsetSeconds,
                startOffsetTimelineReference,
            ),
        ).apply {
            // The stream type is always buffered, whatever the source or receiver version.
            setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
            setContentType(CastMediaUtils.getContentType(sourceItem, googleCastReceiverVersion))
            setMetadata(metadata)
            // For V2, createCustomData returns null, so the media info carries no custom data.
            setCustomData(
                CastMediaUtils.createCustomDataJson(
                    CastMediaUtils.createCustomData(
                        sourceItem,
                        googleCastReceiverVersion,
                        remoteControlConfiguration,
                    ),
                ),
            )

            // Subtitle tracks are attached as media tracks only for V3. V2 receivers get them
            // inside the JSON content id instead.
            if (googleCastReceiverVersion == GoogleCastReceiverVersion.V3) {
                setMediaTracks(sourceItem.subtitleTracks.toMediaTrackList())
            }
        }.build()
    }

    /**
     * Compares the given serialized source item or content id with this source item.
     *
     * @param other serialized source item (V2) or content id (V3) to compare with
     * @return true if they are the same, false otherwise
     */
    fun isSameAs(
        googleCastReceiverVersion: GoogleCastReceiverVersion,
        other: String,
    ): Boolean {
        return when (googleCastReceiverVersion) {
            GoogleCastReceiverVersion.V2 -> {
                try {
                    // Both sides are turned into Gson objects and re-serialized by the same
                    // converter. This means only their content is compared, not the formatting of
                    // the incoming string.
                    val sourceItemJsonObject =
                        JsonConverter.getInstance()
                            .toJsonTree(sourceItem).asJsonObject
                    val otherJsonObject = JsonParser().parse(other).asJsonObject

                    // "options" holds the start offset added by createContentId. It is stripped so
                    // that the same item loaded at 0 s and at 30 s still compares equal.
                    sourceItemJsonObject.removeOptions()
                    otherJsonObject.removeOptions()

                    val sourceItemJson = JsonConverter.getInstance().toJson(sourceItemJsonObject)
                    val otherJson = JsonConverter.getInstance().toJson(otherJsonObject)

                    sourceItemJson == otherJson
                } catch (e: Exception) {
                    // Text that is not valid JSON, or not a JSON object, counts as a different
                    // item rather than an error.
                    false
                }
            }
            // V3 compares the plain content id built the same way as in createMediaInfo.
            GoogleCastReceiverVersion.V3 -> MediaItemBuilder.buildContentId(sourceItem) == other
        }
    }

    private fun JsonObject.removeOptions() {
        if (has("options")) {
            remove("options")
        }
    }
}
