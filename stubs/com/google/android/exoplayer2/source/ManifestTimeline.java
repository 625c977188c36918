// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): the timeline
// of a source that has loaded its manifest: one window made of the manifest's periods.
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Timeline;

public final class ManifestTimeline extends Timeline {
    private final Window window;
    private final Period[] periods;

    /**
     * window is the filled window; periodDurationsUs gives each period's duration in order (the
     * last may be C.TIME_UNSET).
     */
    public ManifestTimeline(Window window, long... periodDurationsUs) {
        this.window = new Window().set(window);
        this.window.firstPeriodIndex = 0;
        periods = new Period[periodDurationsUs.length];
        long positionUs = -window.positionInFirstPeriodUs;
        for (int i = 0; i < periods.length; i++) {
            Period period = new Period();
            period.durationUs = periodDurationsUs[i];
            period.positionInWindowUs = positionUs;
            periods[i] = period;
            positionUs = period.durationUs == C.TIME_UNSET ? positionUs : positionUs + period.durationUs;
        }
    }

    @Override
    public int getWindowCount() {
        return 1;
    }

    @Override
    public Window getWindow(int windowIndex, Window window) {
        if (windowIndex != 0) throw new IndexOutOfBoundsException();
        return window.set(this.window);
    }

    @Override
    public int getPeriodCount() {
        return periods.length;
    }

    @Override
    public Period getPeriod(int periodIndex, Period period) {
        return period.set(periods[periodIndex]);
    }
}
