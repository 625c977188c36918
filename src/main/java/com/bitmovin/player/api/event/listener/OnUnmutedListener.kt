/*
 * Receives UnmutedEvent through onUnmuted; a lambda can implement it.
 */
package com.bitmovin.player.api.event.listener

import com.bitmovin.player.api.event.data.UnmutedEvent

fun interface OnUnmutedListener : EventListener<UnmutedEvent> {
    fun onUnmuted(event: UnmutedEvent)
}
