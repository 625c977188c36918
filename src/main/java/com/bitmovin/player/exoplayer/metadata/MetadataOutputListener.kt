/*
 * Implementers receive the engine's untimed metadata callback and, separately, onTimedMetadata
 * with a time in seconds.
 */
package com.bitmovin.player.exoplayer.metadata

import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.metadata.MetadataOutput

/**
 * A metadata output that also hears when each piece of metadata was decoded, at its stream time.
 */
interface MetadataOutputListener : MetadataOutput {
    fun onTimedMetadata(metadata: Metadata, timeSeconds: Double)
}
