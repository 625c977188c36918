/*
 * Event describing a finished download. The id, byte count, duration and request timestamp are
 * required, while the cache keys and media type may be null.
 */
package com.bitmovin.player.api.event.data

import com.bitmovin.player.model.MediaType

data class DownloadFinishedEvent(
    val id: String,
    val createdCacheKey: String?,
    val usedCacheKey: String?,
    val mediaType: MediaType?,
    val bytes: Long,
    val duration: Double,
    val requestTimestamp: Long
) : BitmovinPlayerEvent()
