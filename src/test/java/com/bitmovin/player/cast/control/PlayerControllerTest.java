/*
 * Checks that the local playback controller turns play, pause, seek, mute and load-failure calls
 * into the right public events and state flags. setUp starts a local media backend and builds the
 * engine, config service, deficiency manager, low-latency synchronizer and controller on one
 * shared emitter. It then records ten event types into a list. Each test loads a DASH source,
 * polls with waitFor until an expected event appears, then asserts the order of recorded events
 * and the controller's flags. The synchronizer and controller hold each other, so both are built
 * and linked before any component is started.
 */
package com.bitmovin.player.cast.control;

import static com.bitmovin.player.exoplayer.PlayerTestSupport.createPlayer;
import static com.bitmovin.player.exoplayer.PlayerTestSupport.dash;
import static com.bitmovin.player.exoplayer.PlayerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.bitmovin.player.api.event.data.BitmovinPlayerEvent;
import com.bitmovin.player.api.event.data.ErrorEvent;
import com.bitmovin.player.api.event.data.MutedEvent;
import com.bitmovin.player.api.event.data.PausedEvent;
import com.bitmovin.player.api.event.data.PlayEvent;
import com.bitmovin.player.api.event.data.PlaybackFinishedEvent;
import com.bitmovin.player.api.event.data.PlayingEvent;
import com.bitmovin.player.api.event.data.ReadyEvent;
import com.bitmovin.player.api.event.data.SeekEvent;
import com.bitmovin.player.api.event.data.SeekedEvent;
import com.bitmovin.player.api.event.data.SourceLoadEvent;
import com.bitmovin.player.api.event.data.UnmutedEvent;
import com.bitmovin.player.config.media.SourceItem;
import com.bitmovin.player.config.service.PlayerConfigService;
import com.bitmovin.player.core.deficiency.DeficiencyManager;
import com.bitmovin.player.event.PlayerEventListener;
import com.bitmovin.player.events.bus.EventDispatcher;
import com.bitmovin.player.events.bus.EventEmitter;
import com.bitmovin.player.exoplayer.ExoPlayerImpl;
import com.bitmovin.player.latency.BufferHealthChecker;
import com.bitmovin.player.latency.LowLatencySynchronizer;
import com.bitmovin.player.util.Scheduler;

import java.util.List;
import java.util.Timer;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import backend.BackEnd;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local playback controller over the engine, wired as the player's definitions wire it. */
@RunWith(RobolectricTestRunner.class)
public class PlayerControllerTest {
    /**
     * Served by the backend started in setUp; the first test seeks to 20 s, so this stream must
     * run longer than that.
     */
    private static final String NIGHTFALL = "http://localhost:18480/media/nightfall/manifest.mpd";
    /**
     * Every component publishes and listens through this one emitter, which dispatches on the main
     * looper's handler.
     */
    private final EventEmitter emitter = new EventDispatcher(new Handler(Looper.getMainLooper()));
    /**
     * A copy-on-write list lets seen() and names() stream over the events while a listener
     * appends, without a ConcurrentModificationException.
     */
    private final List<BitmovinPlayerEvent> events = new CopyOnWriteArrayList<>();
    /**
     * A daemon timer cannot keep the JVM alive; tearDown still cancels it.
     */
    private final Timer timer = new Timer(true);
    private BackEnd backEnd;
    private ExoPlayerImpl exoPlayer;
    private LowLatencySynchronizer timeService;
    private PlayerController controller;

    @Before
    public void setUp() throws Exception {
        backEnd = BackEnd.start();
        exoPlayer = createPlayer();
        PlayerConfigService config = new PlayerConfigService(RuntimeEnvironment.getApplication(), emitter);
        DeficiencyManager deficiency = new DeficiencyManager(RuntimeEnvironment.getApplication(), emitter);
        timeService = new LowLatencySynchronizer(emitter, config, new BufferHealthChecker(), exoPlayer, timer, new Scheduler());
        controller = new PlayerController(emitter, config, deficiency, timeService, exoPlayer);
        // The synchronizer is built before the controller but needs it as its player, so the link
        // is made here, after both exist and before either starts.
        timeService.setPlayer(controller);
        // Starting begins only after every component is constructed and linked, emitter first and
        // controller last.
        emitter.start();
        config.start();
        deficiency.start();
        timeService.start();
        controller.start();
        // Only these ten types are recorded, so SourceLoadEvent and other bus traffic never appear
        // in names() or seen().
        for (Class<? extends BitmovinPlayerEvent> type : List.of(ReadyEvent.class, PlayEvent.class, PlayingEvent.class,
                PausedEvent.class, SeekEvent.class, SeekedEvent.class, PlaybackFinishedEvent.class, MutedEvent.class,
                UnmutedEvent.class, ErrorEvent.class)) {
            record(type);
        }
    }

    /**
     * The type parameter ties the listener to the event class, so the one method reference
     * events::add can be registered for every recorded type.
     */
    private <E extends BitmovinPlayerEvent> void record(Class<E> type) {
        emitter.addListener(type, (PlayerEventListener<E>) events::add);
    }

    @After
    public void tearDown() {
        // Shuts down roughly in reverse of setUp: controller and synchronizer first, then the
        // timer, then the engine, and the backend last so nothing is still fetching from it.
        controller.stop();
        timeService.stop();
        timer.cancel();
        exoPlayer.release();
        backEnd.stop();
    }

    /**
     * Announces the source on the bus and also prepares the engine directly; the announced
     * SourceLoadEvent is not recorded.
     */
    private void load(String url) {
        emitter.emit(new SourceLoadEvent(new SourceItem(url)));
        exoPlayer.prepareSource(dash(url));
    }

    private List<String> names() {
        return events.stream().map(e -> e.getClass().getSimpleName()).collect(Collectors.toList());
    }

    private boolean seen(Class<?> type) {
        return events.stream().anyMatch(type::isInstance);
    }

    @Test
    public void loadPlayPauseAndSeekEmitTheirEventsInOrder() throws Exception {
        load(NIGHTFALL);
        waitFor(() -> seen(ReadyEvent.class));
        assertTrue(controller.isReady());
        controller.play();
        waitFor(() -> seen(PlayingEvent.class));
        // The exact list proves that no pause, seek or other recorded event slipped in before
        // playback started.
        assertEquals(List.of("ReadyEvent", "PlayEvent", "PlayingEvent"), names());
        assertTrue(controller.isPlaying());

        // Clearing here makes index 0 the SeekEvent produced by the seek below.
        events.clear();
        controller.seek(20.0);
        waitFor(() -> seen(SeekedEvent.class));
        SeekEvent seek = (SeekEvent) events.get(0);
        assertEquals(20.0, seek.getSeekTarget(), 0.0);
        controller.pause();
        waitFor(() -> seen(PausedEvent.class));
        assertTrue(controller.isPaused());
        // The last event is the PausedEvent; its time may lie up to 2 s past the 20 s seek target,
        // because playback ran until the pause.
        assertEquals(20.0, ((PausedEvent) events.get(events.size() - 1)).getTime(), 2.0);
    }

    @Test
    public void afterTheEndPauseIsIgnoredAndPlayRestartsFromZeroWithoutSeekEvents() throws Exception {
        load(NIGHTFALL);
        waitFor(() -> seen(ReadyEvent.class));
        // With one second left, play reaches the end quickly. For example, a 60 s stream resumes
        // at 59 s.
        controller.seek(timeService.getDuration() - 1);
        controller.play();
        waitFor(() -> seen(PlaybackFinishedEvent.class));
        assertFalse(controller.isPlaying());

        events.clear();
        // After the end, pause must not enter the paused state.
        controller.pause();
        assertFalse(controller.isPaused());
        controller.play();
        waitFor(() -> seen(PlayingEvent.class));
        assertTrue(timeService.getCurrentTime() < 5);
        // Play must restart near zero with no Paused, Seek or Seeked event; the recorded names
        // serve as the failure message.
        assertFalse(names().toString(), seen(PausedEvent.class) || seen(SeekEvent.class) || seen(SeekedEvent.class));
    }

    @Test
    public void muteEmitsOnceAndOnlyWithASource() throws Exception {
        // With no source loaded, mute is a no-op and isMuted stays false.
        controller.mute();
        assertFalse(controller.isMuted());

        load(NIGHTFALL);
        waitFor(() -> seen(ReadyEvent.class));
        // Across volume 0 and two mute calls, exactly one MutedEvent may appear. Raising the
        // volume to 40 must emit UnmutedEvent and leave the volume at 40.
        controller.setVolume(0);
        controller.mute();
        controller.mute();
        controller.setVolume(40);
        assertEquals(List.of("ReadyEvent", "MutedEvent", "UnmutedEvent"), names());
        assertEquals(40, controller.getVolume());
    }

    @Test
    public void aSourceThatFailsToLoadIsReportedAsError1020() throws Exception {
        // The backend serves no such manifest, so the load fails. The last recorded event must be
        // an ErrorEvent with code 1020, and Ready must never arrive.
        load("http://localhost:18480/media/missing/manifest.mpd");
        waitFor(() -> seen(ErrorEvent.class));
        ErrorEvent error = (ErrorEvent) events.get(events.size() - 1);
        assertEquals(1020, error.getCode());
        assertFalse(seen(ReadyEvent.class));
    }
}
