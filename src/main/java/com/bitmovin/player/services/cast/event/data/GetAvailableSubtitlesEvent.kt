/*
 * Event carrying the receiver's subtitle track list, which CastSubtitleService stores.
 */
package com.bitmovin.player.services.cast.event.data

import com.bitmovin.player.api.event.data.BitmovinPlayerEvent
import com.bitmovin.player.config.track.SubtitleTrack

class GetAvailableSubtitlesEvent(val subtitleTracks: Array<SubtitleTrack>) : BitmovinPlayerEvent()
