/*
 * Places the ad player's SurfaceView inside a black, full-size aspect-ratio layout and attaches
 * that layout to a parent view group. The ad player's callbacks decide whether the layout is
 * visible. Playback start and resume hide it and clear the surface. Seeks, volume changes and the
 * first rendered frame show it. The constructor registers every listener, and release removes them
 * again.
 */
package com.bitmovin.player.ads

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.bitmovin.player.AdPlayer
import com.bitmovin.player.api.event.data.VideoSizeChangedEvent
import com.bitmovin.player.api.event.listener.OnRenderFirstFrameListener
import com.bitmovin.player.api.event.listener.OnVideoSizeChangedListener
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout

/**
 * Hosts the surface that the ad player renders to, inside a layout that is shown and hidden as ad playback progresses.
 */
internal class VideoAdOverlay(context: Context, private val videoAdPlayer: AdPlayer, group: ViewGroup?) {
    /**
     * Wraps the surface and keeps the ad video's aspect ratio, which is updated by
     * videoSizeListener.
     */
    private val adVideoSurfaceWorkaroundLayout: AspectRatioFrameLayout = AspectRatioFrameLayout(context)
    private val mediaPlayerSurfaceView = SurfaceView(context)
    /**
     * Start and resume pass false, which hides the layout. Seek and volume changes pass true,
     * which shows it.
     */
    private val adPlayerListener = object: AdPlaybackListener {
        override fun onAdPlaybackStarted() {
            onAdShown(false)
        }

        override fun onAdResumed() {
            onAdShown(false)
        }

        override fun onAdSeeked(time: Double) {
            onAdShown(true)
        }

        override fun onAdVolumeChanged(volume: Double) {
            onAdShown(true)
        }
    }

    private val videoSizeListener = OnVideoSizeChangedListener { event: VideoSizeChangedEvent ->
        adVideoSurfaceWorkaroundLayout.setAspectRatio(event.aspectRatio)
    }

    /**
     * Uses onAdShown's default of true, so the first rendered frame makes the layout visible.
     */
    private val renderFirstFrameListener = OnRenderFirstFrameListener { onAdShown() }

    /**
     * Both arguments default to null, so the layout can be moved, only attached or only detached.
     * Android requires a view to be removed from its old parent before it is added to a new one.
     */
    fun reparent(from: ViewGroup? = null, to: ViewGroup? = null) {
        from?.removeView(adVideoSurfaceWorkaroundLayout)
        to?.addView(adVideoSurfaceWorkaroundLayout)
    }

    /**
     * Removes all listeners from the ad player.
     */
    fun release() {
        // The layout stays attached to its parent after release; detaching it needs reparent with
        // from.
        videoAdPlayer.removeAdPlaybackListener(adPlayerListener)
        videoAdPlayer.removeEventListener(videoSizeListener)
        videoAdPlayer.removeEventListener(renderFirstFrameListener)
    }

    // Shows the layout when true, otherwise hides it and clears the ad surface.
    private fun onAdShown(immediately: Boolean = true) {
        // Posting runs the change later on the view's UI thread, so player callbacks from other
        // threads can call this.
        adVideoSurfaceWorkaroundLayout.post {
            if (immediately) {
                adVideoSurfaceWorkaroundLayout.visibility = View.VISIBLE
                return@post
            }

            adVideoSurfaceWorkaroundLayout.visibility = View.INVISIBLE
            SurfaceViewUtils.clearSurface(mediaPlayerSurfaceView)
        }
    }

    init {
        adVideoSurfaceWorkaroundLayout.setBackgroundColor(Color.BLACK)
        adVideoSurfaceWorkaroundLayout.layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
            Gravity.CENTER
        )

        // Draws this surface above other surfaces in the window, such as the content player's.
        mediaPlayerSurfaceView.setZOrderMediaOverlay(true)

        adVideoSurfaceWorkaroundLayout.visibility = View.INVISIBLE
        adVideoSurfaceWorkaroundLayout.addView(mediaPlayerSurfaceView)

        videoAdPlayer.setSurface(mediaPlayerSurfaceView.getHolder())
        videoAdPlayer.addAdPlaybackListener(adPlayerListener)
        // Keep the layout's aspect ratio in sync with the ad video
        videoAdPlayer.addEventListener(videoSizeListener)
        // Show the layout once the first frame is rendered
        videoAdPlayer.addEventListener(renderFirstFrameListener)

        // If group is null, the layout stays detached until reparent is called with a target.
        reparent(to = group)
    }
}
