/*
 * Receives CueExitEvent, with a cue that is never null, through onCueExit.
 */
package com.bitmovin.player.api.event.listener

import com.bitmovin.player.api.event.data.CueExitEvent

fun interface OnCueExitListener : EventListener<CueExitEvent> {
    fun onCueExit(event: CueExitEvent)
}
