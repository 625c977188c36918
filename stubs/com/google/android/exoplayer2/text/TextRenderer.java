// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): the
// subtitle renderer; it takes text tracks and decodes nothing.
package com.google.android.exoplayer2.text;

import android.os.Looper;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Renderer;

public class TextRenderer implements Renderer {
    /**
     * This stub ignores all three arguments, unlike ExoPlayer's renderer, which keeps them for
     * delivering cues.
     */
    public TextRenderer(TextOutput output, Looper outputLooper, SubtitleDecoderFactory decoderFactory) {}

    @Override
    public int getTrackType() {
        return C.TRACK_TYPE_TEXT;
    }
}
