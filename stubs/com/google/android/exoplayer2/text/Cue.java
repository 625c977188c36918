// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): one subtitle
// cue's text.
package com.google.android.exoplayer2.text;

public class Cue {
    public final CharSequence text;

    public Cue(CharSequence text) {
        this.text = text;
    }
}
