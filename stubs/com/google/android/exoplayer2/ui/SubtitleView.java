// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): the view
// that would draw subtitle cues. The stand-in is a plain FrameLayout that keeps the cues and the
// style settings it is given and draws nothing.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.text.CaptionStyleCompat;
import com.google.android.exoplayer2.text.Cue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SubtitleView extends FrameLayout {
    private List<Cue> cues = Collections.emptyList();
    private CaptionStyleCompat style = CaptionStyleCompat.DEFAULT;
    private boolean applyEmbeddedStyles = true;
    private boolean applyEmbeddedFontSizes = true;
    private float bottomPaddingFraction = 0.08f;
    private float textSize = 0.0533f;
    private boolean textSizeIgnoresPadding;
    private int textSizeUnit = -1;

    public SubtitleView(Context context) {
        this(context, null);
    }

    public SubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The cues to show; null shows none. */
    public void setCues(List<Cue> cues) {
        this.cues = cues == null ? Collections.emptyList() : new ArrayList<>(cues);
        invalidate();
    }

    public void setStyle(CaptionStyleCompat style) {
        this.style = style;
        invalidate();
    }

    /**
     * Always sets the default style in this stub; the engine's SubtitleView takes the user's
     * caption style from the system settings.
     */
    public void setUserDefaultStyle() {
        setStyle(CaptionStyleCompat.DEFAULT);
    }

    public void setApplyEmbeddedStyles(boolean applyEmbeddedStyles) {
        this.applyEmbeddedStyles = applyEmbeddedStyles;
        invalidate();
    }

    public void setApplyEmbeddedFontSizes(boolean applyEmbeddedFontSizes) {
        this.applyEmbeddedFontSizes = applyEmbeddedFontSizes;
        invalidate();
    }

    public void setBottomPaddingFraction(float bottomPaddingFraction) {
        this.bottomPaddingFraction = bottomPaddingFraction;
        invalidate();
    }

    /** Text size as a fraction of the view's height (less the padding unless ignorePadding). */
    public void setFractionalTextSize(float fractionOfHeight) {
        setFractionalTextSize(fractionOfHeight, false);
    }

    public void setFractionalTextSize(float fractionOfHeight, boolean ignorePadding) {
        textSizeUnit = -1;
        textSize = fractionOfHeight;
        textSizeIgnoresPadding = ignorePadding;
        invalidate();
    }

    /** Text size in a TypedValue unit. */
    public void setFixedTextSize(int unit, float size) {
        textSizeUnit = unit;
        textSize = size;
        invalidate();
    }

    /**
     * Ignores the user's caption font scale in this stub; the engine's SubtitleView scales this
     * size by it.
     */
    public void setUserDefaultTextSize() {
        setFractionalTextSize(0.0533f);
    }
}
