/*
 * Lets a view hand its GLSurfaceView.Renderer to the player; the parameter accepts null.
 */
package com.bitmovin.player.api

import android.opengl.GLSurfaceView

/**
 * The player's VR part, as far as the view uses it: the view hands over the renderer of its VR
 * surface.
 */
interface VrApi {
    fun setVrRenderer(vrRenderer: GLSurfaceView.Renderer?)
}
