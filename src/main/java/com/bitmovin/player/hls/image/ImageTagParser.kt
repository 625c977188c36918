/*
 * Turns one image stream tag line into either an ImageStreamInfo or a 4006 warning result. The
 * small String helpers split the tag into its value, its attribute map, resolutions and layouts,
 * and Thumbnails.kt reuses them for tile tags. All parsing errors surface as runtime exceptions,
 * which the parser converts to warnings instead of letting them propagate.
 */
package com.bitmovin.player.hls.image

import com.bitmovin.player.api.event.data.WarningEvent
import com.bitmovin.player.util.Resolution

/**
 * Any tag not starting with the image stream prefix, or with a missing or malformed attribute,
 * becomes a 4006 warning, not an exception.
 */
internal fun parseImageStreamInfo(imageMediaPlaylistTag: String): ImageStreamResult =
    if (imageMediaPlaylistTag.startsWith("#EXT-X-IMAGE-STREAM-INF")) {
        // Parsed at the first attribute read, inside the try below, so an unpaired token is a warning too.
        val attributeMap by lazy { imageMediaPlaylistTag.parseTagValue().parseAttributes() }

        // Strips quotes from a found value. The exception object is built on every call but is
        // thrown only when the key is absent.
        fun getAttribute(name: String, exception: Exception) =
            attributeMap[name]?.removeSurrounding("\"") ?: throw exception

        try {
            ImageStreamResult.ImpTagThumbnail(
                ImageStreamInfo(
                    getAttribute("URI", MissingAttributeException("URI")),
                    getAttribute("BANDWIDTH", MissingAttributeException("BANDWIDTH")).toInt(),
                    getAttribute("CODECS", MissingAttributeException("CODECS")).parseCodecList(),
                    getAttribute("RESOLUTION", MissingAttributeException("RESOLUTION")).parseResolution(),
                    attributeMap["NAME"],
                    attributeMap["LANGUAGE"]
                )
            )
        } catch (e: RuntimeException) {
            ImageStreamResult.Failure(
                WarningEvent(
                    4006,
                    e.message ?: "Image media track master playlist tag parsing exception"
                )
            )
        }
    } else {
        ImageStreamResult.Failure(
            WarningEvent(
                4006,
                "Not an image stream info tag."
            )
        )
    }

/**
 * Splits on both commas and equals signs, then pairs the tokens in order, so
 * URI="a.jpg",BANDWIDTH=500 becomes {URI=a.jpg, BANDWIDTH=500}. With a duplicate key, toMap keeps
 * the last value.
 */
internal fun String.parseAttributes(): Map<String, String> = this.split(",", "=")
    .map { it.trim().removeSurrounding("\"") }
    .chunked(2) { (attribute, value) -> attribute to value }
    .toMap()

/**
 * Turns "4x3" into ["4", "3"].
 */
internal fun String.parseLayout() = this.split("x")

/**
 * Returns the trimmed text after the first colon, or the whole trimmed string when there is no
 * colon.
 */
internal fun String.parseTagValue() = this.substringAfter(":").trim()

/**
 * Turns "320x180" into [320, 180], giving one pair and Resolution(320, 180). If there are not
 * exactly two numbers, single() throws.
 */
internal fun String.parseResolution() = this.parseLayout().map { it.toInt() }
    .zipWithNext()
    .map { Resolution(it.first, it.second) }
    .single()

/**
 * Keeps the text after the first equals sign, or the whole string when there is none, then
 * unquotes, trims and splits it on commas.
 */
private fun String.parseCodecList() = this.run {
    substring(this.indexOf("=") + 1..this.lastIndex).removeSurrounding("\"")
}.trim().split(",")
