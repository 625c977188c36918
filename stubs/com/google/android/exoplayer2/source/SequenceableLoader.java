// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): something
// that loads media ahead of the playback position, chunk after chunk. By default it has nothing to
// load: it counts as buffered to the end.
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.C;

/**
 * ExoPlayer's interface has no default bodies, so every loader there implements
 * getBufferedPositionUs, continueLoading and reevaluateBuffer itself.
 */
public interface SequenceableLoader {
    /** The end of the buffered media, or C.TIME_END_OF_SOURCE when everything is buffered. */
    default long getBufferedPositionUs() {
        return C.TIME_END_OF_SOURCE;
    }

    /** The start of the buffered media that is still kept. */
    default long getBufferStartPositionUs() {
        return 0;
    }

    /** The C.TRACK_TYPE_* of the media this loader loads. */
    default int getTrackType() {
        return C.TRACK_TYPE_UNKNOWN;
    }

    /** Loads the next chunk; returns whether anything was loaded. */
    default boolean continueLoading(long positionUs) {
        return false;
    }

    /** Lets the loader drop buffered media that lies too far behind positionUs. */
    default void reevaluateBuffer(long positionUs) {}
}
