/*
 * Receives SeekEvent, with its position and target, through onSeek.
 */
package com.bitmovin.player.api.event.listener

import com.bitmovin.player.api.event.data.SeekEvent

fun interface OnSeekListener : EventListener<SeekEvent> {
    fun onSeek(event: SeekEvent)
}
