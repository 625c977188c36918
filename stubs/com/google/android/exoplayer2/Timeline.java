// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): the
// structure of what is playing, one window made of periods, as the source's manifest describes it.
package com.google.android.exoplayer2;

import android.os.SystemClock;

/**
 * Here subclasses implement this two-argument form directly; in ExoPlayer this overload is final
 * and delegates to an abstract form that also takes a default position projection.
 */
public abstract class Timeline {
    public static final Timeline EMPTY = new Timeline() {
        @Override
        public int getWindowCount() {
            return 0;
        }

        @Override
        public Window getWindow(int windowIndex, Window window) {
            throw new IndexOutOfBoundsException();
        }

        @Override
        public int getPeriodCount() {
            return 0;
        }

        @Override
        public Period getPeriod(int periodIndex, Period period) {
            throw new IndexOutOfBoundsException();
        }
    };

    public abstract int getWindowCount();

    /** Fills window with the window at windowIndex and returns it. */
    public abstract Window getWindow(int windowIndex, Window window);

    public abstract int getPeriodCount();

    /** Fills period with the period at periodIndex and returns it. */
    public abstract Period getPeriod(int periodIndex, Period period);

    public final boolean isEmpty() {
        return getWindowCount() == 0;
    }

    public static final class Window {
        public Object manifest;
        /** Wall-clock time of the window's start for live windows, else C.TIME_UNSET. */
        public long windowStartTimeMs = C.TIME_UNSET;
        public long elapsedRealtimeEpochOffsetMs = C.TIME_UNSET;
        public boolean isSeekable;
        public boolean isDynamic;
        public boolean isLive;
        public boolean isPlaceholder;
        public long defaultPositionUs;
        public long durationUs = C.TIME_UNSET;
        public int firstPeriodIndex;
        public long positionInFirstPeriodUs;

        public Window set(Window other) {
            manifest = other.manifest;
            windowStartTimeMs = other.windowStartTimeMs;
            elapsedRealtimeEpochOffsetMs = other.elapsedRealtimeEpochOffsetMs;
            isSeekable = other.isSeekable;
            isDynamic = other.isDynamic;
            isLive = other.isLive;
            isPlaceholder = other.isPlaceholder;
            defaultPositionUs = other.defaultPositionUs;
            durationUs = other.durationUs;
            firstPeriodIndex = other.firstPeriodIndex;
            positionInFirstPeriodUs = other.positionInFirstPeriodUs;
            return this;
        }

        public long getDefaultPositionMs() {
            return C.usToMs(defaultPositionUs);
        }

        public long getDurationMs() {
            return C.usToMs(durationUs);
        }

        public long getPositionInFirstPeriodMs() {
            return C.usToMs(positionInFirstPeriodUs);
        }

        /** The wall-clock time now, on the clock the window's times are given in. */
        public long getCurrentUnixTimeMs() {
            return elapsedRealtimeEpochOffsetMs == C.TIME_UNSET ? System.currentTimeMillis()
                    : SystemClock.elapsedRealtime() + elapsedRealtimeEpochOffsetMs;
        }
    }

    public static final class Period {
        public long durationUs = C.TIME_UNSET;
        public long positionInWindowUs;

        public Period set(Period other) {
            durationUs = other.durationUs;
            positionInWindowUs = other.positionInWindowUs;
            return this;
        }

        public long getPositionInWindowMs() {
            return C.usToMs(positionInWindowUs);
        }
    }
}
