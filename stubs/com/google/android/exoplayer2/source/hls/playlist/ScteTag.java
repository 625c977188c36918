// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): an SCTE-35
// cue tag of an HLS media playlist (#EXT-X-CUE-OUT, #EXT-X-CUE-IN, #EXT-X-SCTE35 or a DATERANGE
// with SCTE35 data), with the time of the segment it precedes.
package com.google.android.exoplayer2.source.hls.playlist;

import java.util.Objects;

public final class ScteTag {
    /** The tag line as written in the playlist. */
    public final String tag;
    /** The start of the segment the tag precedes, from the playlist's start. */
    public final long startOffsetUs;

    public ScteTag(String tag, long startOffsetUs) {
        this.tag = tag;
        this.startOffsetUs = startOffsetUs;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ScteTag && ((ScteTag) o).startOffsetUs == startOffsetUs && Objects.equals(((ScteTag) o).tag, tag);
    }

    @Override
    public int hashCode() {
        return Objects.hash(tag, startOffsetUs);
    }
}
