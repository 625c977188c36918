package com.bitmovin.player.core

/**
 * Time shifts above 0 are absolute times, in seconds since the epoch.
 */
object TimeConverter {
    /**
     * The offset from the live edge, in seconds, that the receiver seeks to for an absolute time.
     */
    fun toCastTime(absoluteTime: Double): Double = absoluteTime - System.currentTimeMillis() / 1000.0
}
