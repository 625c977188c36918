/*
 * Every event inherits a mutable timestamp that stays 0 until something assigns it.
 */
package com.bitmovin.player.api.event.data

/**
 * Base of every player event. The event bus sets the timestamp when it delivers the event.
 */
abstract class BitmovinPlayerEvent {
    var timestamp: Long = 0
}
