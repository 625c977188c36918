// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): the WebVTT
// decoder, which the player library only constructs and hands on.
package com.google.android.exoplayer2.text.webvtt;

public final class WebvttDecoder {
    public WebvttDecoder() {}
}
