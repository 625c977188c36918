// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): makes
// metadata decoders. The stand-in decodes nothing, so it only names the default.
package com.google.android.exoplayer2.metadata;

public interface MetadataDecoderFactory {
    MetadataDecoderFactory DEFAULT = new MetadataDecoderFactory() {};
}
