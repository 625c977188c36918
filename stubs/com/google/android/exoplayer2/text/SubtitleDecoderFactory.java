// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): makes
// subtitle decoders. The stand-in decodes nothing, so it only names the default.
package com.google.android.exoplayer2.text;

public interface SubtitleDecoderFactory {
    SubtitleDecoderFactory DEFAULT = new SubtitleDecoderFactory() {};
}
