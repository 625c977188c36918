/*
 * Callback invoked with an AdClickedEvent through onAdClicked; a lambda can implement it.
 */
package com.bitmovin.player.api.event.listener

import com.bitmovin.player.api.event.data.AdClickedEvent

fun interface OnAdClickedListener : EventListener<AdClickedEvent> {
    fun onAdClicked(event: AdClickedEvent)
}
