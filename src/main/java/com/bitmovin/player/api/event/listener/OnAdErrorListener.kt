/*
 * Receives AdErrorEvent through onAdError and can be implemented as a lambda.
 */
package com.bitmovin.player.api.event.listener

import com.bitmovin.player.api.event.data.AdErrorEvent

fun interface OnAdErrorListener : EventListener<AdErrorEvent> {
    fun onAdError(event: AdErrorEvent)
}
