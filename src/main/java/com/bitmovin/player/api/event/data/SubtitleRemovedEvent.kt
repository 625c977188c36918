/*
 * Event holding a removed subtitle track, which is never null, and a time value.
 */
package com.bitmovin.player.api.event.data

import com.bitmovin.player.config.track.SubtitleTrack

data class SubtitleRemovedEvent(val subtitleTrack: SubtitleTrack, val time: Double) : BitmovinPlayerEvent()
