/*
 * Holds only the nested resolver interface and cannot be instantiated. CustomTrackSelector calls
 * resolveIndex with the selected index as both source and target, and treats any negative result
 * as keeping the selection.
 */
package com.bitmovin.player.exoplayer.trackselection;

import com.google.android.exoplayer2.source.TrackGroup;

/**
 * Track selection types of the player's track selector.
 */
public final class CustomTrackSelection {
    private CustomTrackSelection() {
    }

    /**
     * Redirects a selected track of a group to another one of the same group.
     */
    public interface TrackIndexResolver {
        /**
         * @return the index to play instead of target, or -1 to keep target
         */
        int resolveIndex(TrackGroup group, int source, int target);
    }
}
