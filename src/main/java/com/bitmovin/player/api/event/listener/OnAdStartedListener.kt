/*
 * Callback for AdStartedEvent; a lambda can implement its one method.
 */
package com.bitmovin.player.api.event.listener

import com.bitmovin.player.api.event.data.AdStartedEvent

fun interface OnAdStartedListener : EventListener<AdStartedEvent> {
    fun onAdStarted(event: AdStartedEvent)
}
