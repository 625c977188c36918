package com.bitmovin.player.util.helpers

import android.os.Handler
import com.google.android.gms.cast.framework.CastSession

object ConversionUtils {
    /**
     * Null-safe equality: two nulls are equal.
     */
    @JvmStatic
    fun areEqual(first: Any?, second: Any?): Boolean = first == second

    /**
     * False for a missing session.
     */
    @JvmStatic
    fun isConnected(castSession: CastSession?): Boolean = castSession?.isConnected == true

    @JvmStatic
    fun microsecondsToSeconds(microseconds: Long): Double = microseconds / 1_000_000.0

    /**
     * Runs the task later on the handler's thread, even when called on that thread.
     */
    @JvmStatic
    fun runOnHandler(handler: Handler, task: Runnable) {
        handler.post(task)
    }
}
