/*
 * Callback for AdBreakFinishedEvent; as a fun interface, a Kotlin lambda can implement it.
 */
package com.bitmovin.player.api.event.listener

import com.bitmovin.player.api.event.data.AdBreakFinishedEvent

fun interface OnAdBreakFinishedListener : EventListener<AdBreakFinishedEvent> {
    fun onAdBreakFinished(event: AdBreakFinishedEvent)
}
