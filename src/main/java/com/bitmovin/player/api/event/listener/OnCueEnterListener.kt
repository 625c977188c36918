/*
 * Receives CueEnterEvent, with a cue that is never null, through onCueEnter.
 */
package com.bitmovin.player.api.event.listener

import com.bitmovin.player.api.event.data.CueEnterEvent

fun interface OnCueEnterListener : EventListener<CueEnterEvent> {
    fun onCueEnter(event: CueEnterEvent)
}
