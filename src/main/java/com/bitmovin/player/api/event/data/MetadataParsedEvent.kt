/*
 * Event pairing the parsed metadata with its type, given as a string.
 */
package com.bitmovin.player.api.event.data

import com.bitmovin.player.model.Metadata

data class MetadataParsedEvent(val metadata: Metadata, val type: String) : BitmovinPlayerEvent()
