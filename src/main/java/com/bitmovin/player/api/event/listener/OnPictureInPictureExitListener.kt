/*
 * Callback for PictureInPictureExitEvent; as a fun interface, it accepts a lambda.
 */
package com.bitmovin.player.api.event.listener

import com.bitmovin.player.api.event.data.PictureInPictureExitEvent

fun interface OnPictureInPictureExitListener : EventListener<PictureInPictureExitEvent> {
    fun onPictureInPictureExit(event: PictureInPictureExitEvent)
}
