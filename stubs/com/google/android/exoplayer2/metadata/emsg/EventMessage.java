// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): one event of
// a DASH event stream or in-band event message.
package com.google.android.exoplayer2.metadata.emsg;

import com.google.android.exoplayer2.metadata.Metadata;

import java.util.Arrays;
import java.util.Objects;

public final class EventMessage implements Metadata.Entry {
    public final String schemeIdUri;
    public final String value;
    /** C.TIME_UNSET when the event has no duration. */
    public final long durationMs;
    public final long id;
    public final byte[] messageData;

    public EventMessage(String schemeIdUri, String value, long durationMs, long id, byte[] messageData) {
        this.schemeIdUri = schemeIdUri;
        this.value = value;
        this.durationMs = durationMs;
        this.id = id;
        this.messageData = messageData;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof EventMessage)) return false;
        EventMessage e = (EventMessage) o;
        return durationMs == e.durationMs && id == e.id && Objects.equals(schemeIdUri, e.schemeIdUri)
                && Objects.equals(value, e.value) && Arrays.equals(messageData, e.messageData);
    }

    @Override
    public int hashCode() {
        return Objects.hash(schemeIdUri, value, durationMs, id) * 31 + Arrays.hashCode(messageData);
    }
}
