/*
 * Guesses a MIME type from a URL's file extension, and a media type from a MIME type. Both return
 * null for anything they don't know.
 */
package com.bitmovin.player.util.extensions

import com.bitmovin.player.model.MediaType
import com.google.android.exoplayer2.util.MimeTypes

/** The MIME type that the URL's file extension stands for, or null when it names none that is known. */
internal fun guessMimeType(url: String?): String? {
    val path = url?.substringBefore('?')?.substringBefore('#') ?: return null
    // Takes the text after the last dot of the last path segment, lowercased, so sub.VTT gives
    // vtt. A segment with no dot gives an empty string, which matches no case and so returns null.
    return when (path.substringAfterLast('/').substringAfterLast('.', "").lowercase()) {
        "vtt", "webvtt" -> MimeTypes.TEXT_VTT
        "ttml", "dfxp", "xml" -> MimeTypes.APPLICATION_TTML
        "srt" -> "application/x-subrip"
        "mpd" -> "application/dash+xml"
        "m3u8" -> MimeTypes.APPLICATION_M3U8
        "mp4", "m4v", "m4s" -> "video/mp4"
        "webm" -> "video/webm"
        "ts" -> "video/mp2t"
        "m4a" -> "audio/mp4"
        "mp3" -> "audio/mpeg"
        "aac" -> "audio/aac"
        else -> null
    }
}

/** VIDEO or AUDIO by the MIME type's base type; null for any other. */
internal val String?.asMediaType: MediaType?
    get() = when (this?.substringBefore('/')) {
        // Only the part before the slash is compared, so video/webm gives VIDEO, while image/png
        // and a null receiver give null.
        MimeTypes.BASE_TYPE_VIDEO -> MediaType.VIDEO
        MimeTypes.BASE_TYPE_AUDIO -> MediaType.AUDIO
        else -> null
    }
