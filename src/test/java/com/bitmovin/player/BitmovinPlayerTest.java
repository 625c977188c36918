/*
 * Drives a player against the local back end's manifests and checks its public API through the
 * order of its events. The class rule starts the back end once for all tests. The first test walks
 * a VOD source through load, play, pause, seek, audio and subtitle switches, and unload, recording
 * each event as a short string. The second test loads a configuration with no source and expects
 * error 1000. The third plays a live manifest and time-shifts behind the edge. appConfiguration is
 * shared with BitmovinPlayerAdsTest, and the helpers pick tracks by language.
 */
package com.bitmovin.player;

import static com.bitmovin.player.exoplayer.PlayerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import backend.BackEndRule;

import com.bitmovin.player.api.event.listener.OnAudioChangedListener;
import com.bitmovin.player.api.event.listener.OnErrorListener;
import com.bitmovin.player.api.event.listener.OnPausedListener;
import com.bitmovin.player.api.event.listener.OnPlayListener;
import com.bitmovin.player.api.event.listener.OnReadyListener;
import com.bitmovin.player.api.event.listener.OnSeekListener;
import com.bitmovin.player.api.event.listener.OnSeekedListener;
import com.bitmovin.player.api.event.listener.OnSourceLoadedListener;
import com.bitmovin.player.api.event.listener.OnSourceUnloadedListener;
import com.bitmovin.player.api.event.listener.OnSubtitleChangedListener;
import com.bitmovin.player.api.event.listener.OnTimeShiftedListener;
import com.bitmovin.player.config.PlayerConfiguration;
import com.bitmovin.player.config.media.SourceConfiguration;
import com.bitmovin.player.config.media.SourceItem;
import com.bitmovin.player.config.track.AudioTrack;
import com.bitmovin.player.config.track.SubtitleTrack;

import java.util.ArrayList;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BitmovinPlayerTest {
    private static final String NIGHTFALL = "http://localhost:18480/media/nightfall/manifest.mpd";
    /**
     * As a class rule, the back end starts before the first test and stops after the last, so
     * every test here shares one server.
     */
    @ClassRule
    public static final BackEndRule backEnd = new BackEndRule();

    @Test
    public void playsASourceFromTheBackEndThroughTheView() throws Exception {
        BitmovinPlayerView view = new BitmovinPlayerView(RuntimeEnvironment.getApplication(), appConfiguration());
        BitmovinPlayer player = view.getPlayer();
        List<String> events = new ArrayList<>();
        player.addEventListener((OnSourceLoadedListener) e -> events.add("loaded"));
        player.addEventListener((OnReadyListener) e -> events.add("ready"));
        player.addEventListener((OnPlayListener) e -> events.add("play"));
        player.addEventListener((OnPausedListener) e -> events.add("paused"));
        // The seek target is cast to int, so seek(60) is recorded as "seek 60" even if the target
        // carries a fraction.
        player.addEventListener((OnSeekListener) e -> events.add("seek " + (int) e.getSeekTarget()));
        player.addEventListener((OnSeekedListener) e -> events.add("seeked"));
        player.addEventListener((OnAudioChangedListener) e -> events.add("audio " + e.getNewAudioTrack().getLanguage()));
        // name() falls back to the track id when a track has no language, so such a track is
        // recorded by its id.
        player.addEventListener((OnSubtitleChangedListener) e -> events.add("subtitle " + name(e.getOldSubtitleTrack()) + ">" + name(e.getNewSubtitleTrack())));
        player.addEventListener((OnSourceUnloadedListener) e -> events.add("unloaded"));

        player.load(new SourceItem(NIGHTFALL));
        waitFor(() -> events.contains("ready"));
        // The VOD source must report 120 s of duration, within half a second.
        assertEquals(120, player.getDuration(), 0.5);
        player.play();
        // Requiring the time to pass 0.2 s shows that playback actually advanced, not just that
        // the state flipped.
        waitFor(() -> player.isPlaying() && player.getCurrentTime() > 0.2);
        player.pause();
        // Pausing before the seek keeps the position still, so the later check against 60 s is not
        // shifted by playback.
        waitFor(player::isPaused);
        player.seek(60);
        waitFor(() -> events.contains("seeked"));
        assertEquals(60, player.getCurrentTime(), 0.5);
        player.setAudio(track(player.getAvailableAudio(), "en").getId());
        waitFor(() -> events.contains("audio en"));
        player.setSubtitle(subtitle(player.getAvailableSubtitles(), "fr").getId());
        waitFor(() -> events.contains("subtitle off>fr"));
        player.unload();
        waitFor(() -> events.contains("unloaded"));

        // The final list fixes the whole order, including "subtitle fr>off", which no step waits
        // for; it must fall between the French subtitle and "unloaded".
        assertEquals(List.of("loaded", "ready", "play", "paused", "seek 60", "seeked", "audio en", "subtitle off>fr", "subtitle fr>off", "unloaded"), events);
        player.destroy();
    }

    @Test
    public void aMissingSourceIsAnErrorAndPlaybackCallsDoNothing() throws Exception {
        BitmovinPlayer player = new BitmovinPlayer(RuntimeEnvironment.getApplication(), appConfiguration());
        List<Integer> errors = new ArrayList<>();
        player.addEventListener((OnErrorListener) e -> errors.add(e.getCode()));
        // A SourceConfiguration with no source item cannot be played, and the load reports it
        // through OnErrorListener.
        player.load(new SourceConfiguration());
        waitFor(() -> !errors.isEmpty());
        // Play after the failed load must do nothing: isPlaying stays false, and the next
        // assertion shows no second error was added.
        player.play();
        assertFalse(player.isPlaying());
        assertEquals(List.of(1000), errors);
        player.destroy();
    }

    @Test
    public void timeShiftOnLiveMovesBehindTheEdgeAndSeekIsIgnored() throws Exception {
        BitmovinPlayer player = new BitmovinPlayer(RuntimeEnvironment.getApplication(), appConfiguration());
        List<String> events = new ArrayList<>();
        player.addEventListener((OnReadyListener) e -> events.add("ready"));
        player.addEventListener((OnSeekListener) e -> events.add("seek"));
        player.addEventListener((OnTimeShiftedListener) e -> events.add("shifted"));
        player.load(new SourceItem("http://localhost:18480/media/arena/manifest.mpd"));
        waitFor(() -> events.contains("ready"));
        player.play();
        waitFor(player::isPlaying);
        // A maximum time shift below -60 means the live window reaches more than 60 s behind the
        // edge, which leaves room for the shift to -30.
        assertTrue(player.getMaxTimeShift() < -60);
        player.timeShift(-30);
        waitFor(() -> events.contains("shifted"));
        // Time shift is measured as a negative offset from the live edge, so -30 s is expected
        // within one second.
        assertEquals(-30, player.getTimeShift(), 1.0);
        player.seek(10);
        // On a live source seek is ignored and raises no seek event.
        assertFalse(events.contains("seek"));
        player.destroy();
    }

    /** As the app configures its player: the source starts loading before playback is requested. */
    static PlayerConfiguration appConfiguration() {
        PlayerConfiguration configuration = new PlayerConfiguration();
        // Preload makes the source start loading on load(), before play() is called.
        configuration.getAdaptationConfiguration().setPreload(true);
        return configuration;
    }

    private static String name(SubtitleTrack track) {
        return track.getLanguage() != null ? track.getLanguage() : track.getId();
    }

    private static AudioTrack track(AudioTrack[] tracks, String language) {
        // Takes the first track with a matching language; an AssertionError fails the test with a
        // message naming the missing language.
        for (AudioTrack t : tracks) if (language.equals(t.getLanguage())) return t;
        throw new AssertionError("no audio " + language);
    }

    private static SubtitleTrack subtitle(SubtitleTrack[] tracks, String language) {
        for (SubtitleTrack t : tracks) if (language.equals(t.getLanguage())) return t;
        throw new AssertionError("no subtitle " + language);
    }
}
