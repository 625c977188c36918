package com.bitmovin.player.cast.data

/**
 * Metadata sent to the receiver; the type is "METADATA" for V3 receivers and 2 for older ones.
 */
class MetadataMessage(val type: Any, val metadata: Map<String, *>)
