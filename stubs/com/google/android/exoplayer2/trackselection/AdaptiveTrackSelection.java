// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): a selection
// that may switch among several tracks of a group. Without bandwidth measurements of its own it
// plays the one with the highest bitrate.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;

public class AdaptiveTrackSelection implements TrackSelection {
    public static class Factory implements TrackSelection.Factory {}

    private final TrackGroup group;
    private final int selectedIndex;

    /** tracks are indices into group; there must be at least one. */
    public AdaptiveTrackSelection(TrackGroup group, int... tracks) {
        this.group = group;
        int best = tracks[0];
        for (int track : tracks) {
            if (group.getFormat(track).bitrate > group.getFormat(best).bitrate) {
                best = track;
            }
        }
        this.selectedIndex = best;
    }

    @Override
    public TrackGroup getTrackGroup() {
        return group;
    }

    @Override
    public Format getSelectedFormat() {
        return group.getFormat(selectedIndex);
    }
}
