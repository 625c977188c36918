// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): one period
// of a DASH manifest.
package com.google.android.exoplayer2.source.dash.manifest;

import java.util.List;

public class Period {
    public final String id;
    /** The period's start within the presentation. */
    public final long startMs;
    public final List<AdaptationSet> adaptationSets;
    public final List<EventStream> eventStreams;

    public Period(String id, long startMs, List<AdaptationSet> adaptationSets, List<EventStream> eventStreams) {
        this.id = id;
        this.startMs = startMs;
        this.adaptationSets = adaptationSets;
        this.eventStreams = eventStreams;
    }
}
