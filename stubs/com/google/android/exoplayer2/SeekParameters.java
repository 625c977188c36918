// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): how far a
// seek may land from its target to reach a sync sample. The stand-in's media are single files with
// no sync samples to snap to, so it always seeks to the exact target.
package com.google.android.exoplayer2;

public final class SeekParameters {
    public static final SeekParameters EXACT = new SeekParameters(0, 0);
    public static final SeekParameters CLOSEST_SYNC = new SeekParameters(Long.MAX_VALUE, Long.MAX_VALUE);
    public static final SeekParameters PREVIOUS_SYNC = new SeekParameters(Long.MAX_VALUE, 0);
    public static final SeekParameters NEXT_SYNC = new SeekParameters(0, Long.MAX_VALUE);
    public static final SeekParameters DEFAULT = EXACT;

    public final long toleranceBeforeUs;
    public final long toleranceAfterUs;

    /**
     * Negative tolerances are accepted here; ExoPlayer's constructor rejects them.
     */
    public SeekParameters(long toleranceBeforeUs, long toleranceAfterUs) {
        this.toleranceBeforeUs = toleranceBeforeUs;
        this.toleranceAfterUs = toleranceAfterUs;
    }
}
