/*
 * Declares the contract of a subtitle overlay: a FrameLayout subclass that is bound to a player
 * and whose caption styling, embedded style and font-size handling, bottom padding and text size
 * are all set through abstract methods. Each concrete subclass decides how those settings reach
 * the view that draws the captions.
 */
package com.bitmovin.player

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.google.android.exoplayer2.text.CaptionStyleCompat

/**
 * A view that shows a player's subtitles, with the style settings of the view that draws them.
 */
abstract class SubtitleRendererView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    abstract fun setPlayer(player: BitmovinPlayer?)
    abstract fun setApplyEmbeddedStyles(applyEmbeddedStyles: Boolean)
    abstract fun setApplyEmbeddedFontSizes(applyEmbeddedFontSizes: Boolean)
    abstract fun setStyle(style: CaptionStyleCompat)
    abstract fun setBottomPaddingFraction(bottomPaddingFraction: Float)
    abstract fun setFractionalTextSize(fractionOfHeight: Float)
    abstract fun setFractionalTextSize(fractionOfHeight: Float, ignorePadding: Boolean)
    abstract fun setFixedTextSize(unit: Int, size: Float)
    abstract fun setUserDefaultStyle()
    abstract fun setUserDefaultTextSize()
}
