/*
 * Callback for AdManifestLoadEvent, an event that is empty apart from the inherited timestamp.
 */
package com.bitmovin.player.api.event.listener

import com.bitmovin.player.api.event.data.AdManifestLoadEvent

fun interface OnAdManifestLoadListener : EventListener<AdManifestLoadEvent> {
    fun onAdManifestLoad(event: AdManifestLoadEvent)
}
