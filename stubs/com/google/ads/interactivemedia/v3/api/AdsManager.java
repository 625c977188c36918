// Stand-in for the ads SDK's ads manager of one loaded linear ad: start() plays it on the main
// thread's clock (nothing is shown) and reports the content pause, the start, the quartiles, the
// completion, the content resume and the end of all ads through its listeners.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdsManager {
    private final Ad ad;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AdEvent.AdEventListener> eventListeners = new CopyOnWriteArrayList<>();
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new CopyOnWriteArrayList<>();
    private final Runnable tick = this::tick;
    private boolean started;
    private boolean playing;
    private boolean finished;
    private long playedMs;
    private long resumedAtMs;
    private int quartilesReported;

    AdsManager(Ad ad) {
        this.ad = ad;
    }

    public void addAdEventListener(AdEvent.AdEventListener listener) {
        eventListeners.add(listener);
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void init() {
    }

    /** A single VAST ad has no cue points: it plays where it was scheduled. */
    public List<Float> getAdCuePoints() {
        return Collections.emptyList();
    }

    public void start() {
        if (started || finished) return;
        started = true;
        report(AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED);
        report(AdEvent.AdEventType.STARTED);
        resume();
    }

    public void pause() {
        if (!playing) return;
        playing = false;
        playedMs += SystemClock.uptimeMillis() - resumedAtMs;
        handler.removeCallbacks(tick);
        report(AdEvent.AdEventType.PAUSED);
    }

    public void resume() {
        if (!started || playing || finished) return;
        boolean wasPaused = playedMs > 0;
        playing = true;
        resumedAtMs = SystemClock.uptimeMillis();
        if (wasPaused) report(AdEvent.AdEventType.RESUMED);
        handler.postDelayed(tick, 100);
    }

    public void skip() {
        if (!started || finished) return;
        report(AdEvent.AdEventType.SKIPPED);
        end();
    }

    public void discardAdBreak() {
        destroy();
    }

    public void destroy() {
        finished = true;
        playing = false;
        handler.removeCallbacks(tick);
    }

    private void tick() {
        if (!playing) return;
        // Progress is the uptime elapsed while playing, not the position of any media as in IMA.
        // For a 20 s ad, FIRST_QUARTILE comes at the first tick past 5000 ms, then MIDPOINT past
        // 10000 and THIRD_QUARTILE past 15000, and COMPLETED at 20000.
        long position = playedMs + SystemClock.uptimeMillis() - resumedAtMs;
        long durationMs = (long) (ad.getDuration() * 1000);
        AdEvent.AdEventType[] quartiles = {
                AdEvent.AdEventType.FIRST_QUARTILE, AdEvent.AdEventType.MIDPOINT, AdEvent.AdEventType.THIRD_QUARTILE};
        while (quartilesReported < 3 && position >= durationMs * (quartilesReported + 1) / 4) {
            report(quartiles[quartilesReported++]);
        }
        if (position >= durationMs) {
            report(AdEvent.AdEventType.COMPLETED);
            end();
        } else {
            handler.postDelayed(tick, 100);
        }
    }

    private void end() {
        playing = false;
        finished = true;
        handler.removeCallbacks(tick);
        report(AdEvent.AdEventType.CONTENT_RESUME_REQUESTED);
        report(AdEvent.AdEventType.ALL_ADS_COMPLETED);
    }

    /**
     * No CLICKED, TAPPED or error event is ever reported here, since nothing is shown; IMA raises
     * them from the playing ad.
     */
    private void report(AdEvent.AdEventType type) {
        AdEvent event = new AdEvent(type, ad);
        for (AdEvent.AdEventListener listener : eventListeners) listener.onAdEvent(event);
    }
}
