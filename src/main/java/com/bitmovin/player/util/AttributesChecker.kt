/*
 * Turns layout attributes into player configuration. hasPlayerAttributes tells whether any
 * attribute was set, and applyAttributes writes the set ones over the configuration's current
 * values. Both go through read, which recycles the TypedArray afterwards, so no TypedArray may
 * escape a block.
 */
package com.bitmovin.player.util

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import com.bitmovin.player.R
import com.bitmovin.player.config.PlayerConfiguration
import com.bitmovin.player.ui.ScalingMode

/**
 * Reads the player settings of a BitmovinPlayerView declared in a layout (R.styleable.BitmovinPlayerView).
 */
internal object AttributesChecker {
    fun hasPlayerAttributes(context: Context, attrs: AttributeSet?, defStyle: Int): Boolean =
        attrs != null && read(context, attrs, defStyle) { it.indexCount > 0 }

    fun applyAttributes(context: Context, attrs: AttributeSet?, defStyle: Int, configuration: PlayerConfiguration) {
        read(context, attrs, defStyle) { values ->
            values.getString(R.styleable.BitmovinPlayerView_bmp_key)?.let { configuration.key = it }
            with(configuration.styleConfiguration) {
                isUiEnabled = values.getBoolean(R.styleable.BitmovinPlayerView_bmp_uiEnabled, isUiEnabled)
                isHideFirstFrame = values.getBoolean(R.styleable.BitmovinPlayerView_bmp_hideFirstFrame, isHideFirstFrame)
                // The stored int indexes ScalingMode's constants: 0 is Fit, 1 is Zoom and 2 is
                // Stretch. When the attribute is absent, the current mode's ordinal is returned
                // and the mode stays.
                scalingMode = ScalingMode.values()[
                    values.getInt(R.styleable.BitmovinPlayerView_bmp_scalingMode, scalingMode.ordinal),
                ]
            }
        }
    }

    /**
     * The finally block recycles the array even when block throws, and block's result is returned
     * only after recycling.
     */
    private fun <T> read(context: Context, attrs: AttributeSet?, defStyle: Int, block: (TypedArray) -> T): T {
        val values = context.obtainStyledAttributes(attrs, R.styleable.BitmovinPlayerView, defStyle, 0)
        try {
            return block(values)
        } finally {
            values.recycle()
        }
    }
}
