/*
 * Callback for DrmDataParsedEvent, whose DRM data is never null.
 */
package com.bitmovin.player.api.event.listener

import com.bitmovin.player.api.event.data.DrmDataParsedEvent

fun interface OnDrmDataParsedListener : EventListener<DrmDataParsedEvent> {
    fun onDrmDataParsed(event: DrmDataParsedEvent)
}
