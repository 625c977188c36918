package com.bitmovin.player.cast.remote

import com.bitmovin.player.event.PlayerEventBus

/**
 * Sends commands to the receiver player and delivers the events it answers with.
 */
internal interface CastMessagingService : PlayerEventBus {
    /**
     * Whether a connected cast session is there to take commands.
     */
    val isConnected: Boolean

    /**
     * Calls the receiver player's method with the arguments.
     */
    fun sendMessage(method: String?, vararg arguments: Any?)

    /**
     * Hands the player's remote control configuration to the receiver; a channel without such a
     * configuration ignores this.
     */
    fun sendReceiverConfig() {}
}
