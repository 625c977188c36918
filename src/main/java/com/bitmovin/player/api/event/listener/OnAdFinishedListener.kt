/*
 * Receives AdFinishedEvent through onAdFinished; a lambda can implement it.
 */
package com.bitmovin.player.api.event.listener

import com.bitmovin.player.api.event.data.AdFinishedEvent

fun interface OnAdFinishedListener : EventListener<AdFinishedEvent> {
    fun onAdFinished(event: AdFinishedEvent)
}
