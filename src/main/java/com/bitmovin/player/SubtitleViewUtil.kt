/*
 * Creates an ExoPlayer SubtitleView from a context and XML attributes, and adds it to a container
 * with MATCH_PARENT layout params in both directions, so the captions can use the container's
 * whole area.
 */
package com.bitmovin.player

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import com.google.android.exoplayer2.ui.SubtitleView

internal object SubtitleViewUtil {
    fun createSubtitleView(context: Context, attrs: AttributeSet?): SubtitleView = SubtitleView(context, attrs)

    /**
     * The subtitle view fills its container.
     */
    fun attachSubtitleView(container: ViewGroup, subtitleView: SubtitleView) {
        container.addView(
            subtitleView,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT),
        )
    }
}
