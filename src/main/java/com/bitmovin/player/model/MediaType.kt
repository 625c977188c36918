/*
 * Distinguishes audio from video media; these are the only two values.
 */
package com.bitmovin.player.model

enum class MediaType {
    AUDIO,
    VIDEO,
}
