/*
 * Schedules ad items on a DefaultAdScheduler over 600 s of content and checks when each item is
 * loaded and handed to the ad player. setUp builds the scheduler from a real EventDispatcher and a
 * real LowLatencySynchronizer. The ExoPlayerAdapter and PlaybackService are dynamic proxies. A
 * progressive-only AdLoaderRouter records its errors, and an AdPlayerRouter wraps a proxy AdPlayer
 * that records each play call as "position state tag". The tests then drive time by emitting
 * player events on the emitter and read the item states and the played and errors lists.
 */
package com.bitmovin.player.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.bitmovin.player.api.event.data.AdScheduledEvent;
import com.bitmovin.player.api.event.data.ErrorEvent;
import com.bitmovin.player.api.event.data.PlayEvent;
import com.bitmovin.player.api.event.data.PlaybackFinishedEvent;
import com.bitmovin.player.api.event.data.RenderFirstFrameEvent;
import com.bitmovin.player.api.event.data.TimeChangedEvent;
import com.bitmovin.player.cast.control.PlaybackService;
import com.bitmovin.player.config.advertising.AdItem;
import com.bitmovin.player.config.advertising.AdSource;
import com.bitmovin.player.config.advertising.AdSourceType;
import com.bitmovin.player.config.service.PlayerConfigService;
import com.bitmovin.player.event.PlayerEventListener;
import com.bitmovin.player.events.bus.EventDispatcher;
import com.bitmovin.player.events.bus.EventEmitter;
import com.bitmovin.player.exoplayer.ExoPlayerAdapter;
import com.bitmovin.player.latency.BufferHealthChecker;
import com.bitmovin.player.latency.LowLatencySynchronizer;
import com.bitmovin.player.util.Scheduler;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Timeline;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;

/**
 * Ads scheduled over 600 s of content: loaded ahead of their time and handed to the ad player
 * when due, with the next source tried when one fails.
 */
@RunWith(RobolectricTestRunner.class)
public class AdSchedulingTest {
    /**
     * JUnit creates a new instance for each test, so these lists start empty and the emitter is
     * new in every test.
     */
    private final EventEmitter emitter = new EventDispatcher(new Handler(Looper.getMainLooper()));
    private final List<String> played = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();
    private final List<Integer> scheduled = new ArrayList<>();
    private DefaultAdScheduler scheduler;
    /**
     * The adapter proxy reads this field on every getDuration call, so a test can change it after
     * setUp; 600_000 ms is the 600 s of content.
     */
    private long durationMs = 600_000L;

    /**
     * Builds an interface proxy that answers each call by method name; a null answer falls back to
     * a default for the return type, for example getDuration returning durationMs and any unlisted
     * int method returning 0.
     */
    private static <T> T proxy(Class<T> type, java.util.function.Function<String, Object> answers) {
        return type.cast(Proxy.newProxyInstance(AdSchedulingTest.class.getClassLoader(), new Class<?>[]{type},
                (p, method, args) -> {
                    Object answer = answers.apply(method.getName());
                    if (answer != null) {
                        return answer;
                    }
                    Class<?> t = method.getReturnType();
                    // Primitive defaults are needed because a proxy handler that returns null for
                    // a primitive return type makes the call throw NullPointerException.
                    return t == int.class ? 0 : t == long.class ? 0L : t == boolean.class ? false : null;
                }));
    }

    @Before
    public void setUp() {
        emitter.start();
        // A single-window, single-period timeline; getWindow and getPeriod hand back the objects
        // passed in unchanged.
        Timeline vod = new Timeline() {
            @Override public int getWindowCount() { return 1; }
            @Override public Window getWindow(int i, Window window) { return window; }
            @Override public int getPeriodCount() { return 1; }
            @Override public Period getPeriod(int i, Period period) { return period; }
        };
        ExoPlayerAdapter adapter = proxy(ExoPlayerAdapter.class,
                name -> name.equals("getDuration") ? durationMs : name.startsWith("getCurrentTimeline") ? vod : null);
        // Playback always reports that it is playing.
        PlaybackService playback = proxy(PlaybackService.class, name -> name.equals("isPlaying") ? true : null);
        LowLatencySynchronizer time = new LowLatencySynchronizer(emitter,
                new PlayerConfigService(RuntimeEnvironment.getApplication(), emitter), new BufferHealthChecker(),
                adapter, new Timer(true), new Scheduler());
        time.setPlayer(playback);

        // Only PROGRESSIVE is routed, which is the source type that schedule() gives every
        // AdSource.
        AdLoaderRouter loader = new AdLoaderRouter(Collections.singletonMap(AdSourceType.PROGRESSIVE, new AdLoadHandler()));
        // Called only once an item has finally failed; the failure is recorded as "code message".
        loader.setListener((item, code, message, configuration) -> errors.add(code + " " + message));
        AdPlayer recorder = new AdPlayerRouter(Collections.singletonMap(AdSourceType.PROGRESSIVE, (AdPlayer) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{AdPlayer.class}, (p, method, args) -> {
                    // Only play calls that carry arguments are recorded; every other AdPlayer call
                    // returns false or null.
                    if (method.getName().equals("play") && args != null) {
                        ScheduledAdItem item = (ScheduledAdItem) args[0];
                        played.add(item.getAdItem().getPosition() + " " + item.getState()
                                + " " + item.getAdItem().getSources()[item.getSourceIndex()].getTag());
                    }
                    return method.getReturnType() == boolean.class ? false : null;
                })));
        scheduler = new DefaultAdScheduler(emitter, time, playback, loader, recorder);
        // Records the ad count carried by each AdScheduledEvent, one entry per scheduling.
        emitter.addListener(AdScheduledEvent.class, (PlayerEventListener<AdScheduledEvent>) e -> scheduled.add(e.getNumberOfAds()));
    }

    /**
     * Builds one progressive source per tag under /media/, in the order given, so a source's index
     * matches its tag's position.
     */
    private ScheduledAdItem schedule(String position, String... tags) {
        AdSource[] sources = new AdSource[tags.length];
        for (int i = 0; i < tags.length; i++) {
            sources[i] = new AdSource(AdSourceType.PROGRESSIVE, "http://localhost:18480/media/" + tags[i] + "/manifest.mpd");
        }
        ScheduledAdItem item = new ScheduledAdItem(new AdItem(position, sources));
        scheduler.scheduleAdItem(item);
        return item;
    }

    @Test
    public void preMidAndPostRollsPlayInTurn() {
        ScheduledAdItem post = schedule("post", "harbour-1");
        ScheduledAdItem mid = schedule("120", "harbour-2");
        schedule("pre", "nightfall-trailer");
        // The counts grow 1, 2, 3 in call order whatever the positions, so each event carries the
        // total scheduled so far.
        assertEquals(List.of(1, 2, 3), scheduled);

        // The PlayEvent at 0 s plays the pre-roll, which is already LOADED when it is handed over.
        emitter.emit(new PlayEvent(0.0));
        assertEquals(List.of("pre LOADED http://localhost:18480/media/nightfall-trailer/manifest.mpd"), played);

        // At 110 s the mid-roll at 120 s is not yet loaded; at 116 s it is loaded but not played,
        // so loading happens ahead of the position and playback waits until the time passes 120 s.
        emitter.emit(new TimeChangedEvent(110.0));
        assertEquals(AdItemState.NOT_LOADED, mid.getState());
        emitter.emit(new TimeChangedEvent(116.0));
        assertEquals(AdItemState.LOADED, mid.getState());
        assertEquals(1, played.size());
        emitter.emit(new TimeChangedEvent(120.2));
        assertEquals("120 LOADED http://localhost:18480/media/harbour-2/manifest.mpd", played.get(1));

        // Near the end of the 600 s the post-roll is loaded, but it plays only on
        // PlaybackFinishedEvent.
        emitter.emit(new TimeChangedEvent(599.0));
        assertEquals(AdItemState.LOADED, post.getState());
        assertEquals(2, played.size());
        emitter.emit(new PlaybackFinishedEvent());
        assertEquals("post LOADED http://localhost:18480/media/harbour-1/manifest.mpd", played.get(2));
    }

    @Test
    public void aFirstFrameBeforeTheDurationIsKnownLoadsAndPlaysNothing() {
        ScheduledAdItem post = schedule("post", "harbour-1");
        // With C.TIME_UNSET the duration is unknown, so a first frame neither loads nor plays the
        // post-roll.
        durationMs = C.TIME_UNSET;
        emitter.emit(new RenderFirstFrameEvent());
        assertEquals(AdItemState.NOT_LOADED, post.getState());
        assertTrue(played.isEmpty());
    }

    @Test
    public void aFailingSourceFallsBackToTheNextAndTheLastFailureDropsTheAd() {
        ScheduledAdItem item = schedule("300", "arena", "harbour-1");
        // 296 s is 4 s before the 300 s position, as 116 s was before 120 s above, so the item
        // loads its first source, arena.
        emitter.emit(new TimeChangedEvent(296.0));

        // The first source's failure moves the index to 1 and loads harbour-1, without calling the
        // loader's listener.
        item.getPlaybackListener().onError(new ErrorEvent(1001, "ad source unavailable"));
        assertEquals(1, item.getSourceIndex());
        assertEquals(AdItemState.LOADED, item.getState());
        assertTrue(errors.isEmpty());

        // With no source left, the item becomes ERROR and the listener is called exactly once.
        item.getPlaybackListener().onError(new ErrorEvent(1001, "ad source unavailable"));
        assertEquals(AdItemState.ERROR, item.getState());
        assertEquals(List.of("1001 ad source unavailable"), errors);

        // Passing 300 s plays nothing for an item in ERROR.
        emitter.emit(new TimeChangedEvent(301.0));
        assertTrue(played.isEmpty());
    }

    @Test
    public void releasedSchedulerPlaysNothing() {
        schedule("pre", "nightfall-trailer");
        // After release, a PlayEvent no longer plays the pre-roll that was scheduled before it.
        scheduler.release();
        emitter.emit(new PlayEvent(0.0));
        assertTrue(played.isEmpty());
    }
}
