/*
 * Callback for CastPlaybackFinishedEvent, which has no fields beyond the inherited timestamp.
 */
package com.bitmovin.player.api.event.listener

import com.bitmovin.player.api.event.data.CastPlaybackFinishedEvent

fun interface OnCastPlaybackFinishedListener : EventListener<CastPlaybackFinishedEvent> {
    fun onCastPlaybackFinished(event: CastPlaybackFinishedEvent)
}
