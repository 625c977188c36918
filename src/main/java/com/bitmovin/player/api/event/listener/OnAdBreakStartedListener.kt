/*
 * Callback that receives AdBreakStartedEvent; its single abstract method lets a lambda stand in
 * for it.
 */
package com.bitmovin.player.api.event.listener

import com.bitmovin.player.api.event.data.AdBreakStartedEvent

fun interface OnAdBreakStartedListener : EventListener<AdBreakStartedEvent> {
    fun onAdBreakStarted(event: AdBreakStartedEvent)
}
