/*
 * Event carrying the cue that was exited, which is never null.
 */
package com.bitmovin.player.api.event.data

import com.bitmovin.player.config.track.Cue

data class CueExitEvent(val cue: Cue) : BitmovinPlayerEvent()
