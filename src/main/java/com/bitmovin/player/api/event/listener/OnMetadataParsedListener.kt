/*
 * Callback for MetadataParsedEvent, which receives the metadata together with its type string.
 */
package com.bitmovin.player.api.event.listener

import com.bitmovin.player.api.event.data.MetadataParsedEvent

fun interface OnMetadataParsedListener : EventListener<MetadataParsedEvent> {
    fun onMetadataParsed(event: MetadataParsedEvent)
}
