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
     * Whether both name the same URL, a trailing slash aside.
     */
    @JvmStatic
    fun areSameUrl(first: String?, second: String): Boolean = first?.trimEnd('/') == second.trimEnd('/')

    /**
     * False for a missing session.
     */
    @JvmStatic
    fun isConnected(castSession: CastSession?): Boolean = castSession?.isConnected == true

    /**
     * Runs the task later on the handler's thread, even when called on that thread.
     */
    @JvmStatic
    fun runOnHandler(handler: Handler, task: Runnable) {
        handler.post(task)
    }
}
