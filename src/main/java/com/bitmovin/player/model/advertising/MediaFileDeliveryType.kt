/*
 * How an ad media file is delivered: progressive or streaming.
 */
package com.bitmovin.player.model.advertising

enum class MediaFileDeliveryType {
    PROGRESSIVE,
    STREAMING,
}
