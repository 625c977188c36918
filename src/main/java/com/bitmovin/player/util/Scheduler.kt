package com.bitmovin.player.util

import android.os.SystemClock

/**
 * The clock that the player's periodic tasks measure their intervals with.
 */
open class Scheduler {
    /**
     * Milliseconds on a monotonic clock.
     */
    open fun getCurrentTime(): Long = SystemClock.elapsedRealtime()
}

/**
 * The scheduler the player's graph holds; it measures on the base's monotonic clock.
 */
class TaskScheduler : Scheduler()
