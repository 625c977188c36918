package com.bitmovin.player.buffer

import com.bitmovin.player.cast.PlayerState
import com.bitmovin.player.core.PlayerComponent
import com.bitmovin.player.cast.remote.CastMessagingService
import com.bitmovin.player.model.MediaType
import com.bitmovin.player.model.buffer.BufferLevel
import com.bitmovin.player.model.buffer.BufferType
import com.bitmovin.player.services.cast.event.data.PlayerStateEvent

/**
 * Provides the buffer levels reported by the Cast receiver.
 * This class only keeps the last received player state and reacts to the corresponding events.
 */
internal class CastBufferLevelProvider(
    private val castMessagingService: CastMessagingService,
) : PlayerComponent(), BufferLevelProvider {
    private var playerState: PlayerState? = null

    /**
     * This is 0.0 until the first player state arrives.
     */
    override val audioBufferLength: Double
        get() = playerState?.audioBufferLength ?: 0.0

    override val videoBufferLength: Double
        get() = playerState?.videoBufferLength ?: 0.0

    /**
     * Returns the forward buffer level from the last received player state.
     * Backward buffer levels are not available from the Cast receiver.
     */
    override fun getLevel(type: BufferType, media: MediaType): BufferLevel {
        return when (type) {
            BufferType.FORWARD_DURATION -> getCastBufferLevel(media)
            BufferType.BACKWARD_DURATION -> BufferLevel.createUnsetBufferLevel(media, type)
        }
    }

    override fun preload() {
        // Unlike local playback, this is sent whether or not a source is loaded.
        castMessagingService.sendMessage("preload")
    }

    // Has no effect while casting.
    override fun setTargetLevel(type: BufferType, duration: Double) { }

    override fun start() {
        castMessagingService.addListener(PlayerStateEvent::class, ::onPlayerState)
        super.start()
    }

    override fun stop() {
        super.stop()
        castMessagingService.removeGlobalListener(::onPlayerState)
    }

    private fun getCastBufferLevel(type: MediaType): BufferLevel {
        val bufferLength = when (type) {
            MediaType.VIDEO -> videoBufferLength
            MediaType.AUDIO -> audioBufferLength
        }

        // Only lengths come from the receiver state; the target is always reported as -1.0.
        return BufferLevel(bufferLength, -1.0, type, BufferType.FORWARD_DURATION)
    }

    private fun onPlayerState(event: PlayerStateEvent) {
        // States received after stop are dropped, and the last stored state is kept.
        if (!isRunning()) {
            return
        }
        playerState = event.playerState
    }
}
