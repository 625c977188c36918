/*
 * Chooses where a block runs. When the caller's looper is the target's, the block runs inline;
 * otherwise it is queued on the target. A missing handler is replaced by a new handler on the main
 * looper.
 */
package com.bitmovin.player.util.handler

import android.os.Handler
import android.os.Looper

object HandlerUtils {
    /**
     * Runs the block now when called on the handler's thread, else posts it there. A view has no
     * handler until it is attached; then the main thread's is used.
     */
    fun runOn(handler: Handler?, block: () -> Unit) {
        val target = handler ?: Handler(Looper.getMainLooper())
        if (Looper.myLooper() == target.looper) {
            block()
        } else {
            target.post(block)
        }
    }
}
