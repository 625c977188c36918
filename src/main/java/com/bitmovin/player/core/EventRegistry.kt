/*
 * Lets a caller check isValid before registering with or emitting through a part.
 */
package com.bitmovin.player.core

/**
 * A part that registers with or emits on the event bus; see [nullIfInvalid].
 */
interface EventRegistry {
    val isValid: Boolean
}
