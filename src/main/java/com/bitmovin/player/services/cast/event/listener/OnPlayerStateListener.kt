/*
 * Listener for PlayerStateEvent, which a lambda can implement since it declares one method.
 */
package com.bitmovin.player.services.cast.event.listener

import com.bitmovin.player.api.event.listener.EventListener
import com.bitmovin.player.services.cast.event.data.PlayerStateEvent

fun interface OnPlayerStateListener : EventListener<PlayerStateEvent> {
    fun onPlayerState(event: PlayerStateEvent)
}
