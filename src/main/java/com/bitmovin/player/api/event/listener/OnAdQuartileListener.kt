/*
 * Receives AdQuartileEvent, whose quartile is never null, through onAdQuartile.
 */
package com.bitmovin.player.api.event.listener

import com.bitmovin.player.api.event.data.AdQuartileEvent

fun interface OnAdQuartileListener : EventListener<AdQuartileEvent> {
    fun onAdQuartile(event: AdQuartileEvent)
}
