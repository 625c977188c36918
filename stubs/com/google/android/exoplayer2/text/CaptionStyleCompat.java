// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): the colours,
// edge and typeface of subtitles.
package com.google.android.exoplayer2.text;

import android.graphics.Color;
import android.graphics.Typeface;

/**
 * Holds the six subtitle style values exactly as given; DEFAULT is white text on black, a
 * transparent window, no edge and the default typeface.
 */
public final class CaptionStyleCompat {
    public static final int EDGE_TYPE_NONE = 0;
    public static final CaptionStyleCompat DEFAULT =
            new CaptionStyleCompat(Color.WHITE, Color.BLACK, Color.TRANSPARENT, EDGE_TYPE_NONE, Color.WHITE, null);

    public final int foregroundColor;
    public final int backgroundColor;
    public final int windowColor;
    public final int edgeType;
    public final int edgeColor;
    public final Typeface typeface;

    public CaptionStyleCompat(int foregroundColor, int backgroundColor, int windowColor, int edgeType, int edgeColor,
                              Typeface typeface) {
        this.foregroundColor = foregroundColor;
        this.backgroundColor = backgroundColor;
        this.windowColor = windowColor;
        this.edgeType = edgeType;
        this.edgeColor = edgeColor;
        this.typeface = typeface;
    }
}
