// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): the track
// groups of a period, or those mapped to one renderer.
package com.google.android.exoplayer2.source;

import java.util.Arrays;

public final class TrackGroupArray {
    public static final TrackGroupArray EMPTY = new TrackGroupArray();

    public final int length;
    private final TrackGroup[] trackGroups;

    public TrackGroupArray(TrackGroup... trackGroups) {
        this.trackGroups = trackGroups.clone();
        this.length = trackGroups.length;
    }

    public TrackGroup get(int index) {
        return trackGroups[index];
    }

    /** The index of this very group in the array, or -1. */
    public int indexOf(TrackGroup group) {
        for (int i = 0; i < length; i++) {
            if (trackGroups[i] == group) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TrackGroupArray && Arrays.equals(trackGroups, ((TrackGroupArray) o).trackGroups);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(trackGroups);
    }
}
