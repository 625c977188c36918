// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): the playable
// part of a source's timeline period: its track groups, the tracks the player selected from them
// and the loaders that buffer those tracks.
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.trackselection.TrackSelection;

public interface MediaPeriod extends SequenceableLoader {
    TrackGroupArray getTrackGroups();

    /** selections holds a selection or null per renderer, as the player's track selector made them. */
    default void selectTracks(TrackSelection[] selections, long positionUs) {}

    /** Drops what is buffered and starts loading again from positionUs; returns the position used. */
    default long seekToUs(long positionUs) {
        return positionUs;
    }

    /** Drops what is buffered before positionUs. */
    default void discardBuffer(long positionUs) {}
}
