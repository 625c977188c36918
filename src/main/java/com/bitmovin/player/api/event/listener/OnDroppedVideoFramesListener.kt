/*
 * Callback for DroppedVideoFramesEvent, which receives an integer frame count and a time value.
 */
package com.bitmovin.player.api.event.listener

import com.bitmovin.player.api.event.data.DroppedVideoFramesEvent

fun interface OnDroppedVideoFramesListener : EventListener<DroppedVideoFramesEvent> {
    fun onDroppedVideoFrames(event: DroppedVideoFramesEvent)
}
