/*
 * Static helpers for the player, callable from Java through @JvmStatic: null-safe comparisons, a
 * Cast connection check, track-selection overrides, and time and thread helpers. Overrides follow
 * a path. createSelectionOverride names a group from its first track. validateOverride drops an
 * override whose group index is not below the group count. applyOverride widens the kept group to
 * every track index; for a group of three tracks it passes indices 0, 1 and 2 to the builder for
 * that renderer. The object holds no state.
 */
package com.bitmovin.player.util.helpers

import android.os.Handler
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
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
     * The override, or null when it points at no group of the given ones.
     */
    @JvmStatic
    fun validateOverride(
        override: DefaultTrackSelector.SelectionOverride?,
        groups: TrackGroupArray,
    ): DefaultTrackSelector.SelectionOverride? = override?.takeIf { it.groupIndex < groups.length }

    /**
     * An override that plays the given group, from its first track.
     */
    @JvmStatic
    fun createSelectionOverride(groupIndex: Int) = DefaultTrackSelector.SelectionOverride(groupIndex, 0)

    /**
     * Keeps the override's group but lets the selector choose among all of its tracks.
     */
    @JvmStatic
    fun applyOverride(
        builder: DefaultTrackSelector.ParametersBuilder,
        groups: TrackGroupArray,
        rendererIndex: Int,
        override: DefaultTrackSelector.SelectionOverride,
    ): DefaultTrackSelector.ParametersBuilder = builder.setSelectionOverride(
        rendererIndex,
        groups,
        DefaultTrackSelector.SelectionOverride(override.groupIndex, *IntArray(groups.get(override.groupIndex).length) { it }),
    )

    /**
     * Dividing by a double keeps fractions: 1_500_000 becomes 1.5 and 250 becomes 0.00025.
     */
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
