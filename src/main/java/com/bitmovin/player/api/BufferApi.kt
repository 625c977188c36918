/*
 * Reads a level for one buffer type and media type. A target is set per buffer type only, because
 * that setter takes no media type.
 */
package com.bitmovin.player.api

import com.bitmovin.player.model.MediaType
import com.bitmovin.player.model.buffer.BufferLevel
import com.bitmovin.player.model.buffer.BufferType

/**
 * The player's buffer: the levels of each media buffer and their targets, in seconds.
 */
interface BufferApi {
    fun getLevel(type: BufferType, media: MediaType): BufferLevel

    fun setTargetLevel(type: BufferType, value: Double)
}
