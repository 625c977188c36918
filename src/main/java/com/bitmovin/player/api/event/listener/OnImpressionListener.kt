/*
 * Callback for ImpressionEvent, invoked through onImpression; a lambda can implement it.
 */
package com.bitmovin.player.api.event.listener

import com.bitmovin.player.api.event.data.ImpressionEvent

fun interface OnImpressionListener : EventListener<ImpressionEvent> {
    fun onImpression(event: ImpressionEvent)
}
