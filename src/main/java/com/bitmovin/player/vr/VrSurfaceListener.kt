/*
 * A single-method callback, usable as a lambda, for surface changes of the VR view.
 */
package com.bitmovin.player.vr

import android.view.Surface

/**
 * Told the surface that the VR view's renderer draws the video into, or null when it goes.
 */
fun interface VrSurfaceListener {
    fun onSurfaceChanged(surface: Surface?)
}
