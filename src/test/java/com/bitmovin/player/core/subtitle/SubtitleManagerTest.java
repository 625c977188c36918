/*
 * Runs SubtitleManager against a real ExoPlayerImpl that loads a DASH manifest from the local
 * BackEnd server. It checks subtitle listing, switching by id, reset on unload and cue events.
 * setUp starts the back end, dispatcher and config service, then builds the player, a
 * LowLatencySynchronizer that reports the current time, and a stub audio selector. It then starts
 * the manager and waits until the manifest's tracks are listed. The cue test skips the engine's
 * renderer and pushes cues straight into the player's registered text outputs.
 */
package com.bitmovin.player.core.subtitle;

import static com.bitmovin.player.exoplayer.PlayerTestSupport.dash;
import static com.bitmovin.player.exoplayer.PlayerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Handler;
import android.os.Looper;

import com.bitmovin.player.api.event.data.BitmovinPlayerEvent;
import com.bitmovin.player.api.event.data.CueEnterEvent;
import com.bitmovin.player.api.event.data.CueExitEvent;
import com.bitmovin.player.api.event.data.SourceLoadedEvent;
import com.bitmovin.player.api.event.data.SourceUnloadedEvent;
import com.bitmovin.player.api.event.data.SubtitleChangedEvent;
import com.bitmovin.player.audio.AudioTrackSelector;
import com.bitmovin.player.config.service.PlayerConfigService;
import com.bitmovin.player.config.track.AudioTrack;
import com.bitmovin.player.config.track.SubtitleTrack;
import com.bitmovin.player.event.PlayerEventListener;
import com.bitmovin.player.events.bus.EventDispatcher;
import com.bitmovin.player.exoplayer.BufferLoadControl;
import com.bitmovin.player.exoplayer.ExoPlayerImpl;
import com.bitmovin.player.exoplayer.bandwidth.BandwidthMeter;
import com.bitmovin.player.exoplayer.trackselection.PlayerTrackSelector;
import com.bitmovin.player.latency.BufferHealthChecker;
import com.bitmovin.player.latency.LowLatencySynchronizer;
import com.bitmovin.player.util.Scheduler;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;

import java.lang.reflect.Field;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Timer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackEnd;

/** Subtitle choice on the engine stand-in playing the back-end's "nightfall" (subtitles in German and French). */
@RunWith(RobolectricTestRunner.class)
public class SubtitleManagerTest {
    private final EventDispatcher emitter = new EventDispatcher(new Handler(Looper.getMainLooper()));
    /**
     * Each SubtitleChangedEvent is recorded as the old id, an arrow and the new id, so the order
     * of changes can be compared as plain strings.
     */
    private final List<String> changes = new ArrayList<>();
    private BackEnd backEnd;
    private ExoPlayerImpl player;
    private LowLatencySynchronizer time;
    private SubtitleManager subtitles;

    @Before
    public void setUp() throws Exception {
        backEnd = BackEnd.start();
        emitter.start();
        PlayerConfigService config = new PlayerConfigService(RuntimeEnvironment.getApplication(), emitter);
        config.start();
        PlayerTrackSelector selector = new PlayerTrackSelector(new AdaptiveTrackSelection.Factory());
        player = new ExoPlayerImpl(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()), selector,
                new BufferLoadControl(), new BandwidthMeter(), () -> false, () -> false, false);
        // The stub reports no audio tracks and is always valid, so subtitle choice does not depend
        // on audio.
        AudioTrackSelector audio = new AudioTrackSelector() {
            public AudioTrack getAudio() { return null; }
            public AudioTrack[] getAvailableAudio() { return new AudioTrack[0]; }
            public void setAudio(String identifier) {}
            public boolean isValid() { return true; }
        };
        // A daemon Timer does not keep the JVM alive after the tests.
        time = new LowLatencySynchronizer(emitter, config, new BufferHealthChecker(), player, new Timer(true), new Scheduler());
        subtitles = new SubtitleManager(emitter, config, time, audio, player, selector);
        // The manager is started and the change listener is added before the source is prepared.
        subtitles.start();
        emitter.addListener(SubtitleChangedEvent.class, (PlayerEventListener<SubtitleChangedEvent>) e ->
                changes.add(e.getOldSubtitleTrack().getId() + " > " + e.getNewSubtitleTrack().getId()));
        player.prepareSource(dash("http://localhost:" + BackEnd.PORT + "/media/nightfall/manifest.mpd"));
        // Three entries means the off track plus the two from the manifest; the tests begin only
        // once all three are listed.
        waitFor(() -> subtitles.getAvailableSubtitles().length == 3);
    }

    @After
    public void tearDown() {
        // Teardown runs in the reverse order of setup.
        subtitles.stop();
        player.release();
        backEnd.stop();
    }

    /**
     * Joins id and language for each track. The off track has a null language, so it prints as
     * "off null".
     */
    private static List<String> ids(SubtitleTrack[] tracks) {
        List<String> ids = new ArrayList<>();
        for (SubtitleTrack track : tracks) {
            ids.add(track.getId() + " " + track.getLanguage());
        }
        return ids;
    }

    @Test
    public void switchingByIdShowsTheTrackAndEmitsTheChangeWithOldAndNew() throws InterruptedException {
        assertEquals(List.of("off null", "text-de de", "text-fr fr"), ids(subtitles.getAvailableSubtitles()));
        // Nothing is selected at first: the manager holds the shared SUBTITLE_OFF instance,
        // checked here by identity.
        assertSame(SubtitleService.SUBTITLE_OFF, subtitles.getSubtitle());

        subtitles.setSubtitle("text-fr");
        // The switch is applied asynchronously, so each step waits for the selected id before
        // making the next change.
        waitFor(() -> subtitles.getSubtitle().getId().equals("text-fr"));
        subtitles.setSubtitle("text-de");
        waitFor(() -> subtitles.getSubtitle().getId().equals("text-de"));
        // An unknown id changes nothing and emits no event, as the three-entry list below
        // confirms.
        subtitles.setSubtitle("no such track");
        subtitles.setSubtitle(SubtitleService.SUBTITLE_OFF.getId());
        waitFor(() -> subtitles.getSubtitle() == SubtitleService.SUBTITLE_OFF);
        assertEquals(List.of("off > text-fr", "text-fr > text-de", "text-de > off"), changes);
    }

    @Test
    public void unloadingForgetsTheTracks() throws InterruptedException {
        subtitles.setSubtitle("text-de");
        waitFor(() -> subtitles.getSubtitle().getId().equals("text-de"));
        emitter.emit(new SourceUnloadedEvent());
        waitFor(() -> subtitles.getAvailableSubtitles().length == 1);
        // After unloading, only the off entry is left and the selection falls back to
        // SUBTITLE_OFF.
        assertSame(SubtitleService.SUBTITLE_OFF, subtitles.getSubtitle());

        subtitles.setSubtitle("text-fr");
        // An id from the unloaded source is ignored; the check runs at once, without waiting.
        assertSame(SubtitleService.SUBTITLE_OFF, subtitles.getSubtitle());
    }

    /** Hands the cues to the text outputs registered with the player, as the engine's text renderer does. */
    @SuppressWarnings("unchecked")
    private void engineCues(Cue... cues) throws Exception {
        // The private textOutputs set is read by reflection, so renaming or retyping that field
        // makes this helper fail with a reflection exception.
        Field outputs = ExoPlayerImpl.class.getDeclaredField("textOutputs");
        outputs.setAccessible(true);
        for (TextOutput output : (Set<TextOutput>) outputs.get(player)) {
            // Each call delivers the complete current cue list, as the renderer does. The manager
            // therefore has to compare it with the previous list to find which cues came and which
            // left.
            output.onCues(List.of(cues));
        }
    }

    @Test
    public void eachChangeOfTheEngineCuesEmitsExitForCuesThatLeftAndEnterForThoseThatCame() throws Exception {
        List<BitmovinPlayerEvent> events = new ArrayList<>();
        emitter.addListener(CueEnterEvent.class, (PlayerEventListener<CueEnterEvent>) events::add);
        emitter.addListener(CueExitEvent.class, (PlayerEventListener<CueExitEvent>) events::add);
        Cue hello = new Cue("Hallo");
        Cue bye = new Cue("Tschüss");
        // Cues pushed later are reported only while the source counts as loaded, as the unload
        // check at the end shows.
        emitter.emit(new SourceLoadedEvent());
        player.seekTo(4000);
        // seekTo takes milliseconds while getCurrentTime reports seconds: 4000 ms is 4.0, the time
        // later stamped on the first cue.
        waitFor(() -> player.getPlaybackState() == Player.STATE_READY && time.getCurrentTime() == 4.0);
        // The three calls deliver [Hallo], [Hallo, Tschüss] and [Tschüss]. The expected events are
        // enter Hallo, enter Tschüss, then exit Hallo, with nothing for the cue that stays.
        engineCues(hello);
        engineCues(hello, bye);
        engineCues(bye);

        // The engine's Cue and the player's track Cue share a simple name, so the player's one is
        // written out in full.
        com.bitmovin.player.config.track.Cue first = ((CueEnterEvent) events.get(0)).getCue();
        assertEquals("Hallo", first.getText());
        assertEquals(time.getCurrentTime(), first.getStart(), 0);
        // The engine cue was built from text alone, so its start is the current time and its end
        // equals its start.
        assertEquals(first.getStart(), first.getEnd(), 0);
        assertEquals("Tschüss", ((CueEnterEvent) events.get(1)).getCue().getText());
        // The exit event equals a newly built CueExitEvent for the same cue, so these events
        // compare by value.
        assertEquals(List.of(events.get(0), events.get(1), new CueExitEvent(first)), events);
        emitter.emit(new SourceUnloadedEvent());
        engineCues(hello);
        // After unloading, new cues produce no events, and the count stays at three.
        assertEquals(3, events.size());
    }
}
