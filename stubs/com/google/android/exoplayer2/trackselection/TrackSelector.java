// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): selects the
// tracks each renderer plays, and tells the player when its selections are out of date.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroupArray;

public abstract class TrackSelector {
    public interface InvalidationListener {
        void onTrackSelectionsInvalidated();
    }

    private InvalidationListener listener;

    /** Called by the player that uses this selector. */
    public final void init(InvalidationListener listener) {
        this.listener = listener;
    }

    /** The selection per renderer, for renderers of the given track types and a period's groups. */
    public abstract TrackSelectionArray selectTracks(int[] rendererTrackTypes, TrackGroupArray trackGroups);

    protected final void invalidate() {
        if (listener != null) {
            listener.onTrackSelectionsInvalidated();
        }
    }
}
