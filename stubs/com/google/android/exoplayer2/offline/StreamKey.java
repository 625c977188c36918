package com.google.android.exoplayer2.offline;

/**
 * Stand-in for the media engine's key of one stream of a manifest (the engine is not served here):
 * the period, the track group in it and the track in the group. Equal indexes are equal keys.
 */
public class StreamKey {
    public final int periodIndex;
    public final int groupIndex;
    public final int trackIndex;

    public StreamKey(int periodIndex, int groupIndex, int trackIndex) {
        this.periodIndex = periodIndex;
        this.groupIndex = groupIndex;
        this.trackIndex = trackIndex;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof StreamKey)) return false;
        StreamKey other = (StreamKey) o;
        return periodIndex == other.periodIndex && groupIndex == other.groupIndex && trackIndex == other.trackIndex;
    }

    @Override
    public int hashCode() {
        return 31 * (31 * periodIndex + groupIndex) + trackIndex;
    }
}
