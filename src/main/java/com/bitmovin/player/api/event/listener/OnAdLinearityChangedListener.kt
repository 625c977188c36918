/*
 * Callback for AdLinearityChangedEvent, which has no fields, so handlers see only its timestamp.
 */
package com.bitmovin.player.api.event.listener

import com.bitmovin.player.api.event.data.AdLinearityChangedEvent

fun interface OnAdLinearityChangedListener : EventListener<AdLinearityChangedEvent> {
    fun onAdLinearityChanged(event: AdLinearityChangedEvent)
}
