/*
 * Player event that carries the SourceItem being loaded to listeners.
 */
package com.bitmovin.player.api.event.data

import com.bitmovin.player.config.media.SourceItem

data class SourceLoadEvent(
    val source: SourceItem,
) : BitmovinPlayerEvent()
