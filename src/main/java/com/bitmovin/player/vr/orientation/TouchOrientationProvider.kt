/*
 * A one-way switch: once enable is called, handleTouchEvent returns true for every touch.
 */
package com.bitmovin.player.vr.orientation

import android.view.MotionEvent

/**
 * Lets touches turn the VR view once enabled; until then it takes no touch.
 */
class TouchOrientationProvider {
    private var enabled = false

    fun enable() {
        enabled = true
    }

    fun handleTouchEvent(event: MotionEvent): Boolean = enabled
}
