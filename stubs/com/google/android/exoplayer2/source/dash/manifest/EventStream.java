// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): the events
// that a DASH period announces in its manifest.
package com.google.android.exoplayer2.source.dash.manifest;

import com.google.android.exoplayer2.metadata.emsg.EventMessage;

public final class EventStream {
    public final String schemeIdUri;
    public final String value;
    public final long timescale;
    /** Each event's time within the period. */
    public final long[] presentationTimesUs;
    public final EventMessage[] events;

    public EventStream(String schemeIdUri, String value, long timescale, long[] presentationTimesUs,
                       EventMessage[] events) {
        this.schemeIdUri = schemeIdUri;
        this.value = value;
        this.timescale = timescale;
        this.presentationTimesUs = presentationTimesUs;
        this.events = events;
    }
}
