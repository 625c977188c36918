/*
 * Drives a LowLatencySynchronizer against a proxy ExoPlayerAdapter with a target latency of 5 s.
 * The proxy reports a fixed live timeline, a settable position and buffers 20 s ahead. setUp wires
 * the emitter, config service, buffer health checker and buffer level provider around the
 * synchronizer, starts them and emits a SourceLoadEvent. Each test then moves the position, emits
 * a PlayEvent and waits for the timer-driven synchronizer to call the recording player. The last
 * speed override or time shift recorded is compared with the expected reaction to that latency.
 */
package com.bitmovin.player.latency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.bitmovin.player.api.event.data.PlayEvent;
import com.bitmovin.player.api.event.data.SourceLoadEvent;
import com.bitmovin.player.api.event.data.TimeChangedEvent;
import com.bitmovin.player.buffer.PlayerBufferLevelProvider;
import com.bitmovin.player.cast.control.PlaybackService;
import com.bitmovin.player.config.PlayerConfiguration;
import com.bitmovin.player.config.SeekMode;
import com.bitmovin.player.config.live.LowLatencyConfiguration;
import com.bitmovin.player.config.media.SourceItem;
import com.bitmovin.player.config.service.PlayerConfigService;
import com.bitmovin.player.events.bus.EventDispatcher;
import com.bitmovin.player.events.bus.EventEmitter;
import com.bitmovin.player.exoplayer.BufferLoadControl;
import com.bitmovin.player.exoplayer.ExoPlayerAdapter;
import com.bitmovin.player.util.Scheduler;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Timeline;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The live latency controller over a live window whose edge is at 60 s: it reports time and
 * changes the playback speed or seeks to keep the configured latency.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveLatencyTest {
    private final EventEmitter emitter = new EventDispatcher(new Handler(Looper.getMainLooper()));
    private final PlayerConfigService config = new PlayerConfigService(RuntimeEnvironment.getApplication(), emitter);
    /**
     * Daemon timer given to the synchronizer; it is cancelled after each test so no scheduled task
     * outlives the test.
     */
    private final Timer timer = new Timer(true);
    /**
     * Written from other threads and read by the test thread, hence copy-on-write lists.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private final List<Double> times = new CopyOnWriteArrayList<>();
    /**
     * Set by the tests and read through the proxy from other threads, hence volatile.
     */
    private volatile long positionMs;
    private LowLatencySynchronizer synchronizer;

    /**
     * One live window starting at wall-clock 1,000,000 ms, with its default position 60 s in; the
     * tests treat 60 s as the live edge. The period is returned with nothing set.
     */
    private final Timeline liveTimeline = new Timeline() {
        @Override
        public int getWindowCount() {
            return 1;
        }

        @Override
        public Window getWindow(int windowIndex, Window window) {
            window.isLive = true;
            window.windowStartTimeMs = 1_000_000L;
            window.defaultPositionUs = 60_000_000L;
            return window;
        }

        @Override
        public int getPeriodCount() {
            return 1;
        }

        @Override
        public Period getPeriod(int periodIndex, Period period) {
            return period;
        }
    };

    @Before
    public void setUp() {
        emitter.start();
        config.start();
        PlayerConfiguration configuration = new PlayerConfiguration();
        // Target latency of 5 s.
        configuration.getLiveConfiguration().setLowLatencyConfiguration(new LowLatencyConfiguration(5.0));
        config.setPlayerConfiguration(configuration);

        // A dynamic proxy answers only the methods listed; every other call returns 0, 0L, false
        // or null according to its return type.
        ExoPlayerAdapter adapter = (ExoPlayerAdapter) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ExoPlayerAdapter.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getCurrentTimeline": return liveTimeline;
                        case "getCurrentPosition": return positionMs;
                        // the buffered ends, in microseconds: 20 s ahead of the position
                        case "getSecondaryBufferedPositionUs":
                        // (positionMs + 20000) * 1000; at position 55,000 ms both buffers end at
                        // 75,000,000 µs.
                        case "getPrimaryBufferedPositionUs": return (positionMs + 20_000L) * 1000L;
                        // An unset duration; the synchronizer reports positive infinity as the
                        // duration for this window.
                        case "getDuration": return C.TIME_UNSET;
                        default:
                            Class<?> type = method.getReturnType();
                            // Primitive return types get a non-null value because a proxy handler
                            // returning null for a primitive throws.
                            return type == int.class ? 0 : type == long.class ? 0L : type == boolean.class ? false : null;
                    }
                });
        BufferHealthChecker checker = new BufferHealthChecker();
        synchronizer = new LowLatencySynchronizer(emitter, config, checker, adapter, timer, new Scheduler());
        PlayerBufferLevelProvider buffer = new PlayerBufferLevelProvider(emitter, config, synchronizer, adapter, new BufferLoadControl());
        // The checker and the provider each need the other, so the buffer is set on the checker
        // only after both exist.
        checker.setPlaybackBuffer(buffer);
        buffer.start();
        // The recording player is attached before the synchronizer starts.
        synchronizer.setPlayer(new RecordingPlayer());
        synchronizer.start();
        // Records the time carried by every TimeChangedEvent.
        emitter.addListener(TimeChangedEvent.class, (com.bitmovin.player.event.PlayerEventListener<TimeChangedEvent>) e -> times.add(e.getTime()));
        // The source is loaded once here, before any test plays.
        emitter.emit(new SourceLoadEvent(new SourceItem("http://localhost:18480/media/arena/manifest.mpd")));
    }

    @After
    public void tearDown() {
        timer.cancel();
    }

    /** Plays at the given latency and returns the last call that the synchronizer made then. */
    private String playAtLatency(double latencySeconds) throws InterruptedException {
        // Latency is the distance from the 60 s edge: 5.0 gives position 55,000 ms, 8.0 gives
        // 52,000 ms and 12.0 gives 48,000 ms.
        positionMs = 60_000L - Math.round(latencySeconds * 1000);
        // Cleared so only reactions to this play are counted.
        calls.clear();
        emitter.emit(new PlayEvent(0.0));
        // Gives the timer-driven synchronizer 150 ms of real time to react; if it made no call,
        // the assertion fails and shows the recorded calls.
        Thread.sleep(150);
        assertTrue(calls.toString(), calls.size() > 0);
        return calls.get(calls.size() - 1);
    }

    @Test
    public void reportsTimeAndLatencyOfTheLiveWindow() throws InterruptedException {
        String call = playAtLatency(5.0);
        // The first reported time is the 55,000 ms position in seconds.
        assertEquals(55.0, times.get(0), 0.0);
        // The 0.5 s tolerance allows for time passing between the position being set and the
        // latency being read.
        assertEquals(5.0, synchronizer.getLatency(), 0.5);
        assertEquals(Double.POSITIVE_INFINITY, synchronizer.getDuration(), 0.0);
        // at the target latency the speed override is removed
        assertEquals("speed 0.0", call);
    }

    @Test
    public void speedsUpBehindTheTargetAndSeeksWhenFarBehind() throws InterruptedException {
        // Latency 8 s is 3 s behind the 5 s target and is answered with speed 1.2. Latency 12 s is
        // 7 s behind, and the synchronizer instead time-shifts to 5 s before the edge.
        assertEquals("speed 1.2", playAtLatency(8.0));
        assertEquals("timeShift -5.0", playAtLatency(12.0));
    }

    @Test
    public void slowsDownAheadOfTheTarget() throws InterruptedException {
        // offsets under 3 s count as being at the live edge
        assertEquals("speed 0.95", playAtLatency(1.0));
    }

    /**
     * Stopping and starting again must leave the synchronizer reacting as it did on its first
     * start.
     */
    @Test
    public void startsAgainAfterStop() throws InterruptedException {
        synchronizer.stop();
        synchronizer.start();
        assertEquals("speed 1.2", playAtLatency(8.0));
    }

    /**
     * Records only speed overrides and time shifts as "speed x" and "timeShift x", using Java's
     * float and double text forms. All other methods answer as a ready, live, playing, unmuted
     * player at speed 1.
     */
    private class RecordingPlayer implements PlaybackService {
        @Override public void setSpeedOverride(float speed) { calls.add("speed " + speed); }
        @Override public void timeShift(double offset) { calls.add("timeShift " + offset); }
        @Override public boolean isReady() { return true; }
        @Override public boolean isLive() { return true; }
        @Override public boolean isPlaying() { return true; }
        @Override public float getPlaybackSpeed() { return 1f; }
        @Override public int getVolume() { return 100; }
        @Override public int getDroppedFrames() { return 0; }
        @Override public boolean isMuted() { return false; }
        @Override public boolean isPaused() { return false; }
        @Override public boolean isStalled() { return false; }
        @Override public void play() { }
        @Override public void pause() { }
        @Override public void seek(double position) { }
        @Override public void mute() { }
        @Override public void unmute() { }
        @Override public void setPlaybackSpeed(float value) { }
        @Override public void setVolume(int value) { }
        @Override public void onPlaybackSpeedChanged(float playbackSpeed) { }
        @Override public void onSeekModeChanged(SeekMode seekMode) { }
        @Override public void onSeek(double position, boolean sync) { }
        @Override public void onTimeShift(double offset, boolean sync) { }
    }
}
