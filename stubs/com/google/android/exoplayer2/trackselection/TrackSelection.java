// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): the tracks
// selected from one group for one renderer, and the one of them being played.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;

public interface TrackSelection {
    /** Makes track selections (the stand-in's selector makes its own). */
    interface Factory {}

    TrackGroup getTrackGroup();

    Format getSelectedFormat();
}
