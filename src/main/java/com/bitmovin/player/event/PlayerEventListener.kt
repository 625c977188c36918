/*
 * A single-method callback for one player event type, usable as a lambda.
 */
package com.bitmovin.player.event

import com.bitmovin.player.api.event.data.BitmovinPlayerEvent

fun interface PlayerEventListener<E : BitmovinPlayerEvent> {
    fun onEvent(event: E)
}
