/*
 * Callback for MetadataEvent, separate from the MetadataParsedEvent listener.
 */
package com.bitmovin.player.api.event.listener

import com.bitmovin.player.api.event.data.MetadataEvent

fun interface OnMetadataListener : EventListener<MetadataEvent> {
    fun onMetadata(event: MetadataEvent)
}
