/*
 * Callback for SubtitleAddedEvent, whose subtitle track is never null.
 */
package com.bitmovin.player.api.event.listener

import com.bitmovin.player.api.event.data.SubtitleAddedEvent

fun interface OnSubtitleAddedListener : EventListener<SubtitleAddedEvent> {
    fun onSubtitleAdded(event: SubtitleAddedEvent)
}
