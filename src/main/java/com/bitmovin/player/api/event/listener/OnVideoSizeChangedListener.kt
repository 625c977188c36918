/*
 * Listener for video size change events; being a fun interface, a lambda can implement it.
 */
package com.bitmovin.player.api.event.listener

import com.bitmovin.player.api.event.data.VideoSizeChangedEvent

fun interface OnVideoSizeChangedListener : EventListener<VideoSizeChangedEvent> {
    fun onVideoSizeChanged(event: VideoSizeChangedEvent)
}
