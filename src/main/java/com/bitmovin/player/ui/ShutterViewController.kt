/*
 * Keeps a shutter view over the player output until video should be seen. It is shown at
 * construction and on each source load. It is hidden on a time update, or on the first rendered
 * frame when the style sets hide-first-frame to false. Swapping the player moves all three
 * listeners to the new instance.
 */
package com.bitmovin.player.ui

import android.view.View

import com.bitmovin.player.BitmovinPlayer
import com.bitmovin.player.api.event.data.RenderFirstFrameEvent
import com.bitmovin.player.api.event.data.SourceLoadEvent
import com.bitmovin.player.api.event.data.TimeChangedEvent
import com.bitmovin.player.api.event.listener.OnRenderFirstFrameListener
import com.bitmovin.player.api.event.listener.OnSourceLoadListener
import com.bitmovin.player.api.event.listener.OnTimeChangedListener

class ShutterViewController(
    player: BitmovinPlayer?,
    private val shutterView: View?
) {

    /**
     * These are declared before the player property and init block, so they are non-null when the
     * setter first registers them.
     */
    private val sourceLoadListener = OnSourceLoadListener { handleSourceLoad(it) }
    private val renderFirstFrameListener = OnRenderFirstFrameListener { handleRenderFirstFrame(it) }
    private val timeChangedListener = OnTimeChangedListener { handleTimeChanged(it) }

    var player: BitmovinPlayer? = player
        set(newPlayer) {
            // Listeners come off the old player before the field is replaced, so its events stop
            // reaching this controller.
            field?.let { player ->
                removeListeners(player)
            }

            newPlayer?.let { player ->
                addListeners(player)
            }

            field = newPlayer
        }

    init {
        shutterView?.setVisible()
        // The property initializer stores the player without running the setter; this assignment
        // runs it, attaching the listeners.
        this.player = player
    }

    private fun handleSourceLoad(event: SourceLoadEvent) {
        shutterView?.setVisible()
    }

    private fun removeListeners(player: BitmovinPlayer) {
        player.removeEventListener(sourceLoadListener)
        player.removeEventListener(renderFirstFrameListener)
        player.removeEventListener(timeChangedListener)
    }

    private fun handleRenderFirstFrame(event: RenderFirstFrameEvent) {
        // The shutter is only lifted on the first frame when the style explicitly allows showing it
        val shouldShowFirstFrame = player?.config?.styleConfiguration?.isHideFirstFrame == false
        if (shouldShowFirstFrame) {
            shutterView?.setInvisible()
        }
    }

    /**
     * Unlike the first-frame handler, this hides the shutter regardless of style.
     */
    private fun handleTimeChanged(event: TimeChangedEvent) {
        shutterView?.setInvisible()
    }

    private fun addListeners(player: BitmovinPlayer) {
        player.addEventListener(sourceLoadListener)
        player.addEventListener(renderFirstFrameListener)
        player.addEventListener(timeChangedListener)
    }
}

internal fun View.setInvisible() {
    if (visibility == View.INVISIBLE) {
        return
    }
    // Posting queues the change on the view's UI thread instead of applying it immediately.
    post { visibility = View.INVISIBLE }
}

internal fun View.setVisible() {
    if (visibility == View.VISIBLE) {
        return
    }
    post { visibility = View.VISIBLE }
}
