package com.bitmovin.player.cast.data.callback

import com.bitmovin.player.api.event.data.BitmovinPlayerEvent

/**
 * An event of the receiver player, forwarded to the sender (result code 1).
 */
class CastEventCallback<T : BitmovinPlayerEvent>(val eventType: String, val event: T)
