// Stand-in for the VR renderer (a GL renderer is not rebuilt here): a plain View that keeps its
// surface listener and player and renders nothing. It makes no surface, so the listener is never
// called and there is no renderer (vrController is null).
package com.bitmovin.player.vr

import android.content.Context
import android.opengl.GLSurfaceView
import android.view.View
import com.bitmovin.player.BitmovinPlayer

internal class VrSurfaceView(context: Context, private var player: BitmovinPlayer?) : View(context) {
    private var surfaceListener: VrSurfaceListener? = null

    val vrController: GLSurfaceView.Renderer? = null

    /**
     * Only stores the listener; destroy clears it again.
     */
    fun setBitmovinSurfaceListener(listener: VrSurfaceListener?) {
        surfaceListener = listener
    }

    /**
     * Replaces the player given to the constructor; null detaches it.
     */
    fun setPlayerApi(player: BitmovinPlayer?) {
        this.player = player
    }

    /**
     * start, resume, pause and stop do nothing, so they can be called in any order.
     */
    fun start() {}

    fun resume() {}

    fun pause() {}

    fun stop() {}

    /**
     * Drops both references so the view holds neither the player nor the listener after teardown.
     */
    fun destroy() {
        surfaceListener = null
        player = null
    }
}
