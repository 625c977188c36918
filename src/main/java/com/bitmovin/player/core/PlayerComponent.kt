/*
 * Keeps a single running flag that subclasses read to ignore callbacks arriving outside start and
 * stop.
 */
package com.bitmovin.player.core

/**
 * Base of the player's parts that are started and stopped with the player.
 */
abstract class PlayerComponent {
    private var running = false

    /**
     * A component is valid while it runs, so nothing is emitted or read through it after stop.
     */
    val isValid: Boolean
        get() = running

    fun isRunning(): Boolean = running

    /**
     * Overrides must call super, or isRunning and isValid stay as they were.
     */
    open fun start() {
        running = true
    }

    open fun stop() {
        running = false
    }

    /**
     * Frees what the component holds for good; nothing by default.
     */
    open fun release() {}
}
