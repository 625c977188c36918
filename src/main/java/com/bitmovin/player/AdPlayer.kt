/*
 * Describes the ad player as the ad views and ad playback stacks see it. VideoAdPlayer adds
 * addListener, which defaults to addAdPlaybackListener, so an implementation's duplicate rule also
 * applies to it.
 */
package com.bitmovin.player

import android.view.SurfaceHolder
import com.bitmovin.player.ads.AdPlaybackListener
import com.bitmovin.player.api.event.listener.EventListener

/**
 * The player that plays ad media, as the ad views and handlers see it.
 */
internal interface AdPlayer {
    val duration: Double

    fun addEventListener(listener: EventListener<*>)

    fun removeEventListener(listener: EventListener<*>)

    fun setSurface(surfaceHolder: SurfaceHolder)

    fun addAdPlaybackListener(listener: AdPlaybackListener)

    fun removeAdPlaybackListener(listener: AdPlaybackListener)
}

/**
 * The ad player that the ad playback stacks register their callbacks on.
 */
internal interface VideoAdPlayer : AdPlayer {
    fun addListener(listener: AdPlaybackListener) = addAdPlaybackListener(listener)
}
