/*
 * Exposes only the query; starting and stopping are left to the implementing part.
 */
package com.bitmovin.player.core

/**
 * A part of the player that can be asked whether it has been started.
 */
interface StartedState {
    fun isStarted(): Boolean
}
