// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): chooses
// decoders. The stand-in decodes nothing, so it only names the default.
package com.google.android.exoplayer2.mediacodec;

public interface MediaCodecSelector {
    MediaCodecSelector DEFAULT = new MediaCodecSelector() {};
}
