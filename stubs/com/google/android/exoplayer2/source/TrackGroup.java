// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): the
// alternative tracks of one kind (e.g. the qualities of one DASH adaptation set).
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.Format;

import java.util.Arrays;

public final class TrackGroup {
    public final int length;
    private final Format[] formats;

    public TrackGroup(Format... formats) {
        // ExoPlayer rejects an empty formats array; this stub accepts one.
        this.formats = formats.clone();
        this.length = formats.length;
    }

    public Format getFormat(int index) {
        return formats[index];
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TrackGroup && Arrays.equals(formats, ((TrackGroup) o).formats);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(formats);
    }
}
