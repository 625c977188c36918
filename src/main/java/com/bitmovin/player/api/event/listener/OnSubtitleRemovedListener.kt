/*
 * Callback for SubtitleRemovedEvent, whose subtitle track is never null.
 */
package com.bitmovin.player.api.event.listener

import com.bitmovin.player.api.event.data.SubtitleRemovedEvent

fun interface OnSubtitleRemovedListener : EventListener<SubtitleRemovedEvent> {
    fun onSubtitleRemoved(event: SubtitleRemovedEvent)
}
