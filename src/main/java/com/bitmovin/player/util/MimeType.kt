/*
 * Names MIME strings by format. Text.WebVtt is the same constant as WebVtt, exposed as a static
 * field for Java.
 */
package com.bitmovin.player.util

enum class MimeType(val value: String) {
    Json("application/json"),
    Dash("application/dash+xml"),
    Hls("application/x-mpegURL"),
    SmoothStreaming("application/vnd.ms-sstr+xml"),
    WebVtt("text/vtt");

    object Text {
        @JvmField
        val WebVtt = MimeType.WebVtt
    }
}
