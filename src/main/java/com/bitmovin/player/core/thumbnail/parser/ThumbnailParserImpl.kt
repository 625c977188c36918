/*
 * Turns the bytes of a WebVTT thumbnail track into Thumbnail entries. After the header check,
 * every line holding "-->" is taken as a cue timing and the line after it as the cue text. Times
 * are parsed into seconds, and the image is resolved against the track uri.
 */
package com.bitmovin.player.core.thumbnail.parser

import com.bitmovin.player.config.Thumbnail
import com.bitmovin.player.thumbnail.parser.ThumbnailParser
import com.google.android.exoplayer2.text.webvtt.WebvttDecoder
import java.io.IOException
import java.net.URI

/**
 * Reads a WebVTT thumbnail track: each cue's text names an image, relative to the track, with an
 * optional region `#xywh=x,y,w,h`; without one the thumbnail is the whole image.
 */
internal class ThumbnailParserImpl(private val webvttDecoder: WebvttDecoder) : ThumbnailParser {
    override fun parseThumbnails(data: ByteArray, uri: String): List<Thumbnail> {
        val lines = String(data, Charsets.UTF_8).lines().map { it.trim() }
        // A leading byte order mark is stripped before the header check. Empty data splits into
        // one empty line, which fails the check.
        if (lines.firstOrNull()?.removePrefix("\uFEFF")?.startsWith("WEBVTT") != true) {
            throw IOException("Not a WebVTT thumbnail track: $uri")
        }
        return lines.withIndex().filter { "-->" in it.value }.mapNotNull { (index, timing) ->
            val text = lines.getOrNull(index + 1)?.takeIf { it.isNotEmpty() } ?: return@mapNotNull null
            val (start, end) = timing.split("-->").map { parseTime(it.trim().substringBefore(' ')) }
            // For example, "img.jpg#xywh=0,0,160,90" gives [0,0,160,90]. Without the marker the
            // result is empty, so the whole-image branch with -1 width and height is used.
            val region = text.substringAfter("#xywh=", "").split(",").mapNotNull { it.trim().toIntOrNull() }
            val imageUri = android.net.Uri.parse(URI.create(uri).resolve(text.substringBefore('#')).toString())
            if (region.size == 4) {
                Thumbnail(start, end, region[0], region[1], region[2], region[3], imageUri, text)
            } else {
                Thumbnail(start, end, 0, 0, -1, -1, imageUri, text)
            }
        }
    }

    /** "01:02:03.500" or "02:03.500" in seconds. */
    private fun parseTime(time: String): Double =
        time.split(":").fold(0.0) { total, part ->
            total * 60 + (part.toDoubleOrNull() ?: throw IOException("Bad WebVTT time: $time"))
        }
}
