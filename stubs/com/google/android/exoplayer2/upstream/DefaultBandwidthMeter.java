// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): the default
// bandwidth meter's starting estimate, used until transfers have been measured.
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter implements BandwidthMeter {
    public static final long DEFAULT_INITIAL_BITRATE_ESTIMATE = 1_000_000;

    /**
     * Cannot be built, unlike the engine's meter.
     */
    private DefaultBandwidthMeter() {}
}
