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
