// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): the
// selections per renderer (null where a renderer has none).
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
    public final int length;
    private final TrackSelection[] trackSelections;

    public TrackSelectionArray(TrackSelection... trackSelections) {
        this.trackSelections = trackSelections.clone();
        this.length = trackSelections.length;
    }

    public TrackSelection get(int index) {
        return trackSelections[index];
    }
}
