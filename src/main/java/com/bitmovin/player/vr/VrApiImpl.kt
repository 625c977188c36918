/*
 * Stores the renderer handed in through the public VR API so other player code can read it; only
 * setVrRenderer changes it, and null clears it.
 */
package com.bitmovin.player.vr

import android.opengl.GLSurfaceView
import com.bitmovin.player.api.VrApi
import com.bitmovin.player.core.analytics.AnalyticsCollector

/**
 * Keeps the renderer of the view's VR surface.
 */
internal class VrApiImpl(private val analyticsCollector: AnalyticsCollector) : VrApi {
    var vrRenderer: GLSurfaceView.Renderer? = null
        private set

    override fun setVrRenderer(vrRenderer: GLSurfaceView.Renderer?) {
        this.vrRenderer = vrRenderer
    }
}
