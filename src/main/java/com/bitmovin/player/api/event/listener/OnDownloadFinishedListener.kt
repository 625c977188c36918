/*
 * Callback for DownloadFinishedEvent, whose cache keys and media type may be null.
 */
package com.bitmovin.player.api.event.listener

import com.bitmovin.player.api.event.data.DownloadFinishedEvent

fun interface OnDownloadFinishedListener : EventListener<DownloadFinishedEvent> {
    fun onDownloadFinished(event: DownloadFinishedEvent)
}
