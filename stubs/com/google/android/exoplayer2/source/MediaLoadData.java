// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): what a load
// concerned: its track type and format.
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.Format;

public final class MediaLoadData {
    public final int trackType;
    public final Format trackFormat;

    /**
     * Only the type and format are kept here; ExoPlayer's also carries the data type, selection
     * reason and data, and media start and end times.
     */
    public MediaLoadData(int trackType, Format trackFormat) {
        this.trackType = trackType;
        this.trackFormat = trackFormat;
    }
}
