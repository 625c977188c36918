/*
 * Names which stream field of a SourceItem holds its media.
 */
package com.bitmovin.player.config.media

enum class MediaSourceType {
    DASH,
    HLS,
    SMOOTH,
    PROGRESSIVE,
}
