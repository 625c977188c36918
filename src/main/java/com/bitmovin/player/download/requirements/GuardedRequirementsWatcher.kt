/*
 * Wraps ExoPlayer's RequirementsWatcher so that start and stop can be called repeatedly, with both
 * serialized on one lock. A repeated start returns the currently unmet requirements instead of
 * registering again. Stop reaches the base class only after a matching start.
 */
package com.bitmovin.player.download.requirements

import android.content.Context
import com.google.android.exoplayer2.scheduler.Requirements
import com.google.android.exoplayer2.scheduler.RequirementsWatcher

internal class GuardedRequirementsWatcher(
    context: Context,
    listener: RequirementsWatcher.Listener,
    requirements: Requirements
) : RequirementsWatcher(context, listener, requirements) {
    private var started: Boolean = false
    private val lock = Any()

    override fun start(): Int {
        synchronized(lock) {
            if (started) {
                return requirements.getNotMetRequirements(context)
            }
            started = true
            return super.start()
        }
    }

    override fun stop() {
        synchronized(lock) {
            if (!started) {
                return
            }

            started = false
            super.stop()
        }
    }
}
