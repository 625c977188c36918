/*
 * The kind each Track subclass passes to its base constructor.
 */
package com.bitmovin.player.config.track

enum class TrackType {
    AUDIO,
    TEXT,
    THUMBNAIL,
}
