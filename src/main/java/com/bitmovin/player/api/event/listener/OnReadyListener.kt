/*
 * Callback for ReadyEvent; it has a single method, so a lambda can implement it.
 */
package com.bitmovin.player.api.event.listener

import com.bitmovin.player.api.event.data.ReadyEvent

fun interface OnReadyListener : EventListener<ReadyEvent> {
    fun onReady(event: ReadyEvent)
}
