/*
 * Layout attributes store the mode as an ordinal, so the order of the constants matters.
 */
package com.bitmovin.player.ui

/**
 * How the video fills the view: whole and letterboxed (Fit), cropped to fill (Zoom), or
 * distorted to fill (Stretch).
 */
enum class ScalingMode {
    Fit,
    Zoom,
    Stretch,
}
