package com.bitmovin.player.vr

import android.opengl.GLSurfaceView
import com.bitmovin.player.api.VrApi
import com.bitmovin.player.core.analytics.AnalyticsCollector

/**
 * The player's VR part: holds the renderer of the view's VR surface; the viewing direction of a VR
 * source is followed by the analytics collector.
 */
internal class VrApiImpl(private val analyticsCollector: AnalyticsCollector) : VrApi {
    private var vrRenderer: GLSurfaceView.Renderer? = null

    override fun setVrRenderer(vrRenderer: GLSurfaceView.Renderer?) {
        this.vrRenderer = vrRenderer
    }
}
