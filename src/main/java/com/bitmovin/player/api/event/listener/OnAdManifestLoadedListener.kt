/*
 * Callback for AdManifestLoadedEvent, separate from the AdManifestLoadEvent listener; a lambda can
 * implement it.
 */
package com.bitmovin.player.api.event.listener

import com.bitmovin.player.api.event.data.AdManifestLoadedEvent

fun interface OnAdManifestLoadedListener : EventListener<AdManifestLoadedEvent> {
    fun onAdManifestLoaded(event: AdManifestLoadedEvent)
}
