/*
 * Listener for video playback quality change events; as a fun interface it can be written as a
 * lambda.
 */
package com.bitmovin.player.api.event.listener

import com.bitmovin.player.api.event.data.VideoPlaybackQualityChangedEvent

fun interface OnVideoPlaybackQualityChangedListener : EventListener<VideoPlaybackQualityChangedEvent> {
    fun onVideoPlaybackQualityChanged(event: VideoPlaybackQualityChangedEvent)
}
