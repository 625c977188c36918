// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): the
// interchangeable representations of one track of a DASH period.
package com.google.android.exoplayer2.source.dash.manifest;

import java.util.List;

public class AdaptationSet {
    public final int id;
    /** The C.TRACK_TYPE_* of the set's representations. */
    public final int type;
    public final List<Representation> representations;

    public AdaptationSet(int id, int type, List<Representation> representations) {
        this.id = id;
        this.type = type;
        this.representations = representations;
    }
}
