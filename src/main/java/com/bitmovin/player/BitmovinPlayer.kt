// placeholder for the view branch; replaced by the real player at merge
package com.bitmovin.player

import android.content.Context
import android.opengl.GLSurfaceView
import android.view.Surface
import android.view.ViewGroup
import com.bitmovin.player.api.VrApi
import com.bitmovin.player.api.event.EventHandler
import com.bitmovin.player.api.event.listener.EventListener
import com.bitmovin.player.config.PlayerConfiguration
import com.bitmovin.player.vr.orientation.TouchOrientationProvider

class BitmovinPlayer @JvmOverloads constructor(
    context: Context,
    playerConfiguration: PlayerConfiguration = PlayerConfiguration(),
) : EventHandler {
    val config: PlayerConfiguration = playerConfiguration
    val vr: VrApi = object : VrApi {
        override fun setVrRenderer(vrRenderer: GLSurfaceView.Renderer?) {}
    }
    val isAd: Boolean = false
    val isCasting: Boolean = false

    override fun addEventListener(listener: EventListener<*>) {}

    override fun removeEventListener(listener: EventListener<*>) {}

    fun setAdViewGroup(adViewGroup: ViewGroup?) {}

    fun setSurface(surface: Surface?) {}

    fun setTouchOrientationProvider(provider: TouchOrientationProvider?) {}

    fun onStart() {}

    fun onResume() {}

    fun onPause() {}

    fun onStop() {}

    fun destroy() {}
}
