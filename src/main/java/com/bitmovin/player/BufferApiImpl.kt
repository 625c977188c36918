/*
 * Serves the buffer API by passing each call unchanged to the BufferLevelProvider. Levels and
 * targets are neither stored nor checked here.
 */
package com.bitmovin.player

import com.bitmovin.player.api.BufferApi
import com.bitmovin.player.buffer.BufferLevelProvider
import com.bitmovin.player.model.MediaType
import com.bitmovin.player.model.buffer.BufferType

internal class BufferApiImpl(private val bufferLevelProvider: BufferLevelProvider) : BufferApi {
    override fun getLevel(type: BufferType, media: MediaType) = bufferLevelProvider.getLevel(type, media)

    override fun setTargetLevel(type: BufferType, value: Double) = bufferLevelProvider.setTargetLevel(type, value)
}
