package com.bitmovin.player.event

import com.bitmovin.player.api.event.data.BitmovinPlayerEvent

fun interface EventListener2<E : BitmovinPlayerEvent> {
    fun onEvent(event: E)
}
