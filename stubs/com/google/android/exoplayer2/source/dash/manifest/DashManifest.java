// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): a parsed
// DASH manifest (MPD).
package com.google.android.exoplayer2.source.dash.manifest;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.offline.StreamKey;

import java.util.List;

public class DashManifest {
    /** C.TIME_UNSET when not given; times are in milliseconds. */
    public final long availabilityStartTimeMs;
    public final long durationMs;
    public final long minBufferTimeMs;
    public final boolean dynamic;
    public final long timeShiftBufferDepthMs;
    public final long suggestedPresentationDelayMs;
    private final List<Period> periods;

    public DashManifest(long availabilityStartTimeMs, long durationMs, long minBufferTimeMs, boolean dynamic,
                        long timeShiftBufferDepthMs, long suggestedPresentationDelayMs, List<Period> periods) {
        this.availabilityStartTimeMs = availabilityStartTimeMs;
        this.durationMs = durationMs;
        this.minBufferTimeMs = minBufferTimeMs;
        this.dynamic = dynamic;
        this.timeShiftBufferDepthMs = timeShiftBufferDepthMs;
        this.suggestedPresentationDelayMs = suggestedPresentationDelayMs;
        this.periods = periods;
    }

    public final int getPeriodCount() {
        return periods.size();
    }

    public final Period getPeriod(int index) {
        return periods.get(index);
    }

    /** The period's duration: up to the next period's start, or the manifest's end. */
    public final long getPeriodDurationMs(int index) {
        if (index < periods.size() - 1) {
            return periods.get(index + 1).startMs - periods.get(index).startMs;
        }
        return durationMs == C.TIME_UNSET ? C.TIME_UNSET : durationMs - periods.get(index).startMs;
    }

    /** The representation that the stream key names: its period, adaptation set and index. */
    public final Representation getRepresentation(StreamKey streamKey) {
        return periods.get(streamKey.periodIndex).adaptationSets.get(streamKey.groupIndex)
                .representations.get(streamKey.trackIndex);
    }

    /** The index of the period the stream key names, or C.INDEX_UNSET when there is none. */
    public final int findPeriodIndex(StreamKey streamKey) {
        return streamKey.periodIndex >= 0 && streamKey.periodIndex < periods.size() ? streamKey.periodIndex
                : C.INDEX_UNSET;
    }
}
