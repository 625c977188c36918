/*
 * Listener for video quality change events, with one method, so a lambda can implement it.
 */
package com.bitmovin.player.api.event.listener

import com.bitmovin.player.api.event.data.VideoQualityChangedEvent

fun interface OnVideoQualityChangedListener : EventListener<VideoQualityChangedEvent> {
    fun onVideoQualityChanged(event: VideoQualityChangedEvent)
}
