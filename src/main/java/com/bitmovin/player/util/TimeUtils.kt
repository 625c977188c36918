package com.bitmovin.player.util

object TimeUtils {
    @JvmStatic
    fun millisecondsToSeconds(milliseconds: Long): Double = milliseconds / 1000.0

    @JvmStatic
    fun secondsToMillis(seconds: Double): Long = Math.round(seconds * 1000)

    @JvmStatic
    fun secondsToMicroseconds(seconds: Double): Long = Math.round(seconds * 1_000_000)
}
