/*
 * Callback for PictureInPictureEnterEvent, an event with no data beyond the inherited timestamp.
 */
package com.bitmovin.player.api.event.listener

import com.bitmovin.player.api.event.data.PictureInPictureEnterEvent

fun interface OnPictureInPictureEnterListener : EventListener<PictureInPictureEnterEvent> {
    fun onPictureInPictureEnter(event: PictureInPictureEnterEvent)
}
