/*
 * UI and rendering settings: whether the UI is on, whether the first frame is hidden, the scaling
 * mode, and the UI asset URLs.
 */
package com.bitmovin.player.config

import com.bitmovin.player.ui.ScalingMode

class StyleConfiguration : Configuration() {
    var isUiEnabled = true
    var isHideFirstFrame = false
    /**
     * Fit unless set.
     */
    var scalingMode = ScalingMode.Fit

    /**
     * URLs of the web UI's style sheet and script, and of a style sheet applied on top.
     */
    var playerUiCss = ""
    /**
     * Both asset URLs start empty, and the supplemental style sheet is null unless set.
     */
    var playerUiJs = ""
    var supplementalPlayerUiCss: String? = null
}
