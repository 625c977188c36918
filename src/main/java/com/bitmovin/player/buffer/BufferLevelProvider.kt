/*
 * Lets playback code read the buffered audio and video lengths and the level per buffer and media
 * type. It can also ask for preloading and set a target level for a buffer type.
 */
package com.bitmovin.player.buffer

import com.bitmovin.player.model.MediaType
import com.bitmovin.player.model.buffer.BufferLevel
import com.bitmovin.player.model.buffer.BufferType

/**
 * The buffer levels of the current playback, in seconds.
 */
internal interface BufferLevelProvider {
    val audioBufferLength: Double
    val videoBufferLength: Double

    fun getLevel(type: BufferType, media: MediaType): BufferLevel

    fun preload()

    fun setTargetLevel(type: BufferType, duration: Double)
}
