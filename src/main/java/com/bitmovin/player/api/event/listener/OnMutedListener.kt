/*
 * Receives MutedEvent through onMuted; a lambda can implement it.
 */
package com.bitmovin.player.api.event.listener

import com.bitmovin.player.api.event.data.MutedEvent

fun interface OnMutedListener : EventListener<MutedEvent> {
    fun onMuted(event: MutedEvent)
}
