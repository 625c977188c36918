/*
 * Declares a view's controls as getter and setter pairs, plus enter and exit actions for
 * fullscreen and picture-in-picture.
 */
package com.bitmovin.player.api

import com.bitmovin.player.ui.CustomMessageHandler
import com.bitmovin.player.ui.ScalingMode

/**
 * What a player view offers: its player, the web UI, scaling, fullscreen, picture-in-picture and
 * the poster.
 */
interface UserInterfaceAPI<P> {
    fun isFullscreen(): Boolean
    fun isUiVisible(): Boolean
    fun setUiVisible(visible: Boolean)
    fun getScalingMode(): ScalingMode
    fun setScalingMode(scalingMode: ScalingMode)
    fun isPictureInPicture(): Boolean
    fun isPictureInPictureAvailable(): Boolean
    fun enterFullscreen()
    fun exitFullscreen()
    fun enterPictureInPicture()
    fun exitPictureInPicture()
    fun setCustomMessageHandler(customMessageHandler: CustomMessageHandler?)
    /**
     * P is the player type. Both player accessors allow null, so a view can exist with no player
     * attached.
     */
    fun getPlayer(): P?
    fun setPlayer(bitmovinPlayer: P?)
    fun setPosterImage(url: String?, keepPersistent: Boolean)
}
