/*
 * Queries and switches picture-in-picture. DefaultPictureInPictureHandler implements it for an
 * activity.
 */
package com.bitmovin.player.ui

interface PictureInPictureHandler {
    fun isPictureInPictureAvailable(): Boolean
    fun isPictureInPicture(): Boolean
    fun enterPictureInPicture()
    fun exitPictureInPicture()
}
