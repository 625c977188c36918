/*
 * Callback for SubtitleChangedEvent; the old and the new track may be null.
 */
package com.bitmovin.player.api.event.listener

import com.bitmovin.player.api.event.data.SubtitleChangedEvent

fun interface OnSubtitleChangedListener : EventListener<SubtitleChangedEvent> {
    fun onSubtitleChanged(event: SubtitleChangedEvent)
}
