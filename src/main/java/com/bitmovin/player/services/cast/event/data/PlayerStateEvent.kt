/*
 * Wraps one receiver PlayerState; equality follows the wrapped state's equality.
 */
package com.bitmovin.player.services.cast.event.data

import com.bitmovin.player.api.event.data.BitmovinPlayerEvent
import com.bitmovin.player.cast.PlayerState

data class PlayerStateEvent(val playerState: PlayerState) : BitmovinPlayerEvent()
