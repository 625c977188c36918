// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): the frame
// that would size the video to its aspect ratio. The stand-in draws no video: it is a plain
// FrameLayout that keeps its resize mode and the aspect ratio it is given.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public final class AspectRatioFrameLayout extends FrameLayout {
    public static final int RESIZE_MODE_FIT = 0;
    public static final int RESIZE_MODE_FIXED_WIDTH = 1;
    public static final int RESIZE_MODE_FIXED_HEIGHT = 2;
    public static final int RESIZE_MODE_FILL = 3;
    public static final int RESIZE_MODE_ZOOM = 4;

    private int resizeMode = RESIZE_MODE_FIT;
    private float videoAspectRatio;

    public AspectRatioFrameLayout(Context context) {
        this(context, null);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getResizeMode() {
        return resizeMode;
    }

    public void setResizeMode(int resizeMode) {
        if (this.resizeMode != resizeMode) {
            this.resizeMode = resizeMode;
            requestLayout();
        }
    }

    /** The video's width divided by its height. */
    public void setAspectRatio(float widthHeightRatio) {
        if (videoAspectRatio != widthHeightRatio) {
            videoAspectRatio = widthHeightRatio;
            requestLayout();
        }
    }
}
