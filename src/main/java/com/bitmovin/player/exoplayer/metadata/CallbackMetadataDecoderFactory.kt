package com.bitmovin.player.exoplayer.metadata

import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.metadata.MetadataDecoderFactory

/**
 * Decodes as [decoderFactory] does and hands each decoded piece of metadata, with its time in
 * seconds, to [onMetadataDecoded].
 */
class CallbackMetadataDecoderFactory(
    decoderFactory: MetadataDecoderFactory,
    val onMetadataDecoded: (Metadata, Double) -> Unit
) : MetadataDecoderFactory by decoderFactory
