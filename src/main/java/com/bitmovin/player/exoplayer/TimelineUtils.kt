/*
 * Looks up a timeline window by index, giving null for -1 or windowCount instead of querying; each
 * hit fills a fresh Window.
 */
package com.bitmovin.player.exoplayer

import com.google.android.exoplayer2.Timeline

object TimelineUtils {
    /**
     * The window at [windowIndex], or null when the timeline has no such window.
     */
    @JvmStatic
    fun getWindow(timeline: Timeline, windowIndex: Int): Timeline.Window? =
        if (windowIndex in 0 until timeline.windowCount) timeline.getWindow(windowIndex, Timeline.Window()) else null
}
