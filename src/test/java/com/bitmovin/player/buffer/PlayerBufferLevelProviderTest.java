/*
 * Tests how the buffer-level provider computes levels and targets, and how it steers the buffer
 * load control. Each test wires a real event dispatcher, configuration service, low-latency
 * synchronizer and load control to a proxy ExoPlayerAdapter that reports fixed positions. It then
 * starts the provider and emits a source-load event. Only after that does it read levels or ask
 * the shared load control whether to load or start playback. The emitter and config service are
 * started in setUp before the provider is built, and a configuration set in a test is applied
 * before provider.start().
 */
package com.bitmovin.player.buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.bitmovin.player.BufferApiImpl;
import com.bitmovin.player.api.BufferApi;
import com.bitmovin.player.api.event.data.PlayEvent;
import com.bitmovin.player.api.event.data.SourceLoadEvent;
import com.bitmovin.player.config.PlayerConfiguration;
import com.bitmovin.player.config.live.LowLatencyConfiguration;
import com.bitmovin.player.config.media.SourceItem;
import com.bitmovin.player.config.service.PlayerConfigService;
import com.bitmovin.player.events.bus.EventDispatcher;
import com.bitmovin.player.events.bus.EventEmitter;
import com.bitmovin.player.exoplayer.BufferLoadControl;
import com.bitmovin.player.exoplayer.ExoPlayerAdapter;
import com.bitmovin.player.latency.BufferHealthChecker;
import com.bitmovin.player.latency.LowLatencySynchronizer;
import com.bitmovin.player.model.MediaType;
import com.bitmovin.player.model.buffer.BufferLevel;
import com.bitmovin.player.model.buffer.BufferType;
import com.bitmovin.player.util.Scheduler;
import com.google.android.exoplayer2.Timeline;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.Timer;

/**
 * Buffer levels of a video-on-demand source at 12 s with media buffered up to 30 s (video) and
 * 26 s (audio), and back to 4 s; the buffer targets and the preload gate of the load control.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerBufferLevelProviderTest {
    /**
     * One dispatcher on Robolectric's main looper is shared by the config service, the
     * synchronizer and the provider, so an event emitted here reaches all of them.
     */
    private final EventEmitter emitter = new EventDispatcher(new Handler(Looper.getMainLooper()));
    private final PlayerConfigService config = new PlayerConfigService(RuntimeEnvironment.getApplication(), emitter);
    /**
     * The provider receives this same instance. The tests query it directly to see the thresholds
     * and the load gate the provider has set.
     */
    private final BufferLoadControl loadControl = new BufferLoadControl();
    private PlayerBufferLevelProvider provider;

    /**
     * A timeline with one window and one period. It returns the caller's Window and Period objects
     * untouched, so the provider reads whatever defaults they already hold.
     */
    private final Timeline vodTimeline = new Timeline() {
        @Override
        public int getWindowCount() {
            return 1;
        }

        @Override
        public Window getWindow(int windowIndex, Window window) {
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
        // Only the six named methods return fixed values. Every other call gets the zero of an
        // int, long or boolean return type, or null. A dynamic proxy that returned null for a
        // primitive return type would throw NullPointerException on unboxing.
        ExoPlayerAdapter adapter = (ExoPlayerAdapter) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ExoPlayerAdapter.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getCurrentTimeline": return vodTimeline;
                        // Positions are in milliseconds and buffered positions in microseconds.
                        // Playback is at 12 s, video is buffered to 30 s, audio to 26 s, the back
                        // buffer starts at 4 s, and the duration is 600 s. The assertions below
                        // show that the secondary position feeds video and the primary feeds
                        // audio.
                        case "getCurrentPosition": return 12_000L;
                        case "getSecondaryBufferedPositionUs": return 30_000_000L;
                        case "getPrimaryBufferedPositionUs": return 26_000_000L;
                        case "getSecondaryBufferStartPositionUs": return 4_000_000L;
                        case "getDuration": return 600_000L;
                        default:
                            Class<?> type = method.getReturnType();
                            return type == int.class ? 0 : type == long.class ? 0L : type == boolean.class ? false : null;
                    }
                });
        // A daemon timer, so pending tasks do not keep the test JVM alive.
        LowLatencySynchronizer time = new LowLatencySynchronizer(emitter, config, new BufferHealthChecker(), adapter,
                new Timer(true), new Scheduler());
        provider = new PlayerBufferLevelProvider(emitter, config, time, adapter, loadControl);
    }

    private void loadSource() {
        // The provider reacts to this event. Before it, the levels read as zero, as the first test
        // checks.
        emitter.emit(new SourceLoadEvent(new SourceItem("http://localhost:18480/media/nightfall/manifest.mpd")));
    }

    private boolean loading() {
        // With zero position and zero buffered duration, the answer depends only on whether the
        // load gate is open, not on how much is buffered.
        return loadControl.shouldContinueLoading(0L, 0L, 1f);
    }

    @Test
    public void reportsLevelsAheadAndBehindOnceASourceIsLoaded() {
        provider.start();
        // No source is loaded yet, so there is no level to compute and the video length is 0.
        assertEquals(0.0, provider.getVideoBufferLength(), 0.0);

        loadSource();
        BufferLevel video = provider.getLevel(BufferType.FORWARD_DURATION, MediaType.VIDEO);
        // Forward video: 30 s buffered minus the 12 s position gives 18 s. Forward audio: 26 − 12
        // = 14 s. Backward video: 12 − 4 = 8 s.
        assertEquals(18.0, video.getLevel(), 1e-9);
        assertEquals(14.0, provider.getLevel(BufferType.FORWARD_DURATION, MediaType.AUDIO).getLevel(), 1e-9);
        assertEquals(8.0, provider.getLevel(BufferType.BACKWARD_DURATION, MediaType.VIDEO).getLevel(), 1e-9);
    }

    @Test
    public void forwardTargetSetsTheMaximumAndKeepsThresholdsBelowIt() {
        PlayerConfiguration configuration = new PlayerConfiguration();
        // The startup threshold is set far above the target used later, so the clamp can be seen.
        configuration.getBufferConfiguration().setStartupThreshold(60.0);
        config.setPlayerConfiguration(configuration);
        provider.start();
        loadSource();

        // as the app sets it, through the player's buffer API
        BufferApi buffer = new BufferApiImpl(provider);
        // A target of 16 s leaves a half-second margin, which gives the 15.5 s threshold.
        buffer.setTargetLevel(BufferType.FORWARD_DURATION, 16.0);
        assertEquals(16.0, buffer.getLevel(BufferType.FORWARD_DURATION, MediaType.VIDEO).getTargetLevel(), 1e-9);
        // the startup threshold of 60 s is clamped to 15.5 s
        assertFalse(loadControl.shouldStartPlayback(15_400_000L, 1f, false));
        assertTrue(loadControl.shouldStartPlayback(15_500_000L, 1f, false));

        // A positive backward target is stored. A negative forward target is ignored, so the
        // forward target stays at 16 s. The audio reads match video, so targets are kept per
        // buffer type, not per media type.
        provider.setTargetLevel(BufferType.BACKWARD_DURATION, 30.0);
        provider.setTargetLevel(BufferType.FORWARD_DURATION, -1.0);
        assertEquals(30.0, provider.getLevel(BufferType.BACKWARD_DURATION, MediaType.AUDIO).getTargetLevel(), 1e-9);
        assertEquals(16.0, provider.getLevel(BufferType.FORWARD_DURATION, MediaType.AUDIO).getTargetLevel(), 1e-9);

        // a target below half a second leaves no room under it: playback starts at once
        provider.setTargetLevel(BufferType.FORWARD_DURATION, 0.3);
        // The 0.3 s target is stored as given and not raised to the margin. With 0.3 − 0.5 below
        // zero, the threshold ends at zero buffered.
        assertEquals(0.3, provider.getLevel(BufferType.FORWARD_DURATION, MediaType.AUDIO).getTargetLevel(), 1e-9);
        assertTrue(loadControl.shouldStartPlayback(0L, 1f, false));
    }

    @Test
    public void withoutPreloadLoadingWaitsForPlay() {
        provider.start();
        loadSource();
        // With the default configuration (no preload), a loaded source alone leaves the gate
        // closed.
        assertFalse(loading());

        // The play event opens the load gate.
        emitter.emit(new PlayEvent(0.0));
        assertTrue(loading());
    }

    @Test
    public void lowLatencyHoldsATenSecondBuffer() {
        PlayerConfiguration configuration = new PlayerConfiguration();
        // Preload opens the gate as soon as the source loads, without a play event. The
        // low-latency configuration sets the forward target to 10 s.
        configuration.getAdaptationConfiguration().setPreload(true);
        configuration.getLiveConfiguration().setLowLatencyConfiguration(new LowLatencyConfiguration());
        config.setPlayerConfiguration(configuration);
        provider.start();
        loadSource();

        assertTrue(loading());
        assertEquals(10.0, provider.getLevel(BufferType.FORWARD_DURATION, MediaType.VIDEO).getTargetLevel(), 1e-9);
    }
}
