/*
 * Listener for video download quality change events; as a fun interface it can be written as a
 * lambda.
 */
package com.bitmovin.player.api.event.listener

import com.bitmovin.player.api.event.data.VideoDownloadQualityChangedEvent

fun interface OnVideoDownloadQualityChangedListener : EventListener<VideoDownloadQualityChangedEvent> {
    fun onVideoDownloadQualityChanged(event: VideoDownloadQualityChangedEvent)
}
