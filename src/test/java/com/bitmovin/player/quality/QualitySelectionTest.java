/*
 * Exercises the local video and audio quality controllers and the audio track manager on a real
 * SimpleExoPlayer that plays the back end's nightfall DASH manifest. The player and the
 * controllers share one CustomTrackSelector, so a quality or track chosen through a controller
 * takes effect in the player. The controllers reach the player only through a dynamic proxy
 * implementing ExoPlayerAdapter, and that proxy forwards just the listener and renderer methods
 * listed. Emitter listeners turn audio, requested, download and playback quality changes into
 * strings in events. setUp waits until qualities and playback data are known, so every test starts
 * while the media is playing.
 */
package com.bitmovin.player.quality;

import static com.bitmovin.player.exoplayer.PlayerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.bitmovin.player.api.event.data.VideoDownloadQualityChangedEvent;
import com.bitmovin.player.api.event.data.VideoPlaybackQualityChangedEvent;
import com.bitmovin.player.api.event.data.VideoQualityChangedEvent;
import com.bitmovin.player.api.event.data.AudioChangedEvent;
import com.bitmovin.player.audio.LocalAudioTrackManager;
import com.bitmovin.player.config.PlayerConfiguration;
import com.bitmovin.player.config.media.SourceConfiguration;
import com.bitmovin.player.config.media.SourceItem;
import com.bitmovin.player.config.quality.AudioQuality;
import com.bitmovin.player.config.track.AudioTrack;
import com.bitmovin.player.latency.BufferHealthChecker;
import com.bitmovin.player.latency.LowLatencySynchronizer;
import com.bitmovin.player.util.Scheduler;
import com.bitmovin.player.config.quality.VideoQuality;
import com.bitmovin.player.config.service.PlayerConfigService;
import com.bitmovin.player.event.PlayerEventListener;
import com.bitmovin.player.events.bus.EventDispatcher;
import com.bitmovin.player.events.bus.EventEmitter;
import com.bitmovin.player.exoplayer.ExoPlayerAdapter;
import com.bitmovin.player.exoplayer.trackselection.CustomTrackSelector;
import com.bitmovin.player.quality.audio.LocalAudioQualityController;
import com.bitmovin.player.quality.video.LocalVideoQualityController;
import com.bitmovin.player.quality.video.VideoQualityController;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import backend.BackEnd;

/**
 * Video and audio quality selection and audio track choice on the engine stand-in playing the back-end's "nightfall"
 * (video at 360, 720 and 1080 lines; audio in German and English).
 */
@RunWith(RobolectricTestRunner.class)
public class QualitySelectionTest {
    /**
     * All events are dispatched through a handler on the main looper.
     */
    private final EventEmitter emitter = new EventDispatcher(new Handler(Looper.getMainLooper()));
    private final List<String> events = new ArrayList<>();
    private BackEnd backEnd;
    private SimpleExoPlayer player;
    private LocalVideoQualityController video;
    private LocalAudioQualityController audio;
    private LocalAudioTrackManager tracks;

    @Before
    public void setUp() throws Exception {
        backEnd = BackEnd.start();
        emitter.start();
        PlayerConfigService config = new PlayerConfigService(RuntimeEnvironment.getApplication(), emitter);
        config.start();
        String url = "http://localhost:" + BackEnd.PORT + "/media/nightfall/manifest.mpd";
        PlayerConfiguration configuration = new PlayerConfiguration();
        configuration.setSourceConfiguration(new SourceConfiguration());
        configuration.getSourceConfiguration().addSourceItem(new SourceItem(url));
        // The config service holds the same manifest URL that the player plays, so the controllers
        // see the configured source.
        config.setPlayerConfiguration(configuration);
        // The same selector is given to the player and to every controller, so changes made by a
        // controller reach the playing tracks.
        CustomTrackSelector selector = new CustomTrackSelector(new AdaptiveTrackSelection.Factory());
        player = new SimpleExoPlayer.Builder(RuntimeEnvironment.getApplication()).setTrackSelector(selector).build();
        DashMediaSource source = new DashMediaSource.Factory(() -> null)
                .createMediaSource(MediaItem.fromUri(url));
        Handler main = new Handler(Looper.getMainLooper());
        // Any adapter method not named here throws UnsupportedOperationException, so a controller
        // that calls another method fails the test loudly.
        ExoPlayerAdapter adapter = (ExoPlayerAdapter) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ExoPlayerAdapter.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "addEventListener": player.addListener((Player.EventListener) args[0]); return null;
                        case "removeEventListener": player.removeListener((Player.EventListener) args[0]); return null;
                        case "addAnalyticsListener": player.addAnalyticsListener((AnalyticsListener) args[0]); return null;
                        case "removeAnalyticsListener": player.removeAnalyticsListener((AnalyticsListener) args[0]); return null;
                        // Media source events are delivered on the main-looper handler.
                        case "addMediaSourceEventListener": source.addEventListener(main, (MediaSourceEventListener) args[0]); return null;
                        case "removeMediaSourceEventListener": source.removeEventListener((MediaSourceEventListener) args[0]); return null;
                        case "getRendererCount": return player.getRendererCount();
                        case "getRendererType": return player.getRendererType((Integer) args[0]);
                        default: throw new UnsupportedOperationException(method.getName());
                    }
                });
        AdaptiveTrackSelection.Factory factory = new AdaptiveTrackSelection.Factory();
        video = new LocalVideoQualityController(emitter, config, adapter, selector, factory);
        audio = new LocalAudioQualityController(emitter, config, adapter, selector, factory);
        // The timer is a daemon, so it cannot keep the test JVM alive after the test.
        tracks = new LocalAudioTrackManager(emitter, config, new LowLatencySynchronizer(emitter, config,
                new BufferHealthChecker(), adapter, new Timer(true), new Scheduler()), audio, adapter, selector);
        video.start();
        audio.start();
        tracks.start();
        // Listeners are added after the controllers start, so only changes made after setUp has
        // begun recording appear in events.
        emitter.addListener(AudioChangedEvent.class, (PlayerEventListener<AudioChangedEvent>) e ->
                events.add("audio " + e.getNewAudioTrack().getLanguage()));
        emitter.addListener(VideoQualityChangedEvent.class, (PlayerEventListener<VideoQualityChangedEvent>) e ->
                events.add("requested " + e.getNewVideoQuality().getId()));
        emitter.addListener(VideoDownloadQualityChangedEvent.class, (PlayerEventListener<VideoDownloadQualityChangedEvent>) e ->
                events.add("download " + (e.getNewVideoQuality() == null ? null : e.getNewVideoQuality().getId())));
        emitter.addListener(VideoPlaybackQualityChangedEvent.class, (PlayerEventListener<VideoPlaybackQualityChangedEvent>) e ->
                events.add("playback " + (e.getNewVideoQuality() == null ? null : e.getNewVideoQuality().getId())));

        player.setMediaSource(source);
        player.prepare();
        player.setPlayWhenReady(true);
        // Every test needs the qualities list and the current playback data.
        waitFor(() -> video.getAvailableVideoQualities().length > 0 && video.getPlaybackVideoData() != null);
    }

    @After
    public void tearDown() {
        player.release();
        backEnd.stop();
    }

    private static List<String> ids(VideoQuality[] qualities) {
        List<String> ids = new ArrayList<>();
        for (VideoQuality quality : qualities) {
            // Each entry is the id and the height joined by a space, for example "video-720 720".
            ids.add(quality.getId() + " " + quality.getHeight());
        }
        return ids;
    }

    @Test
    public void listsTheQualitiesOfThePlayingTracks() {
        assertEquals(List.of("video-360 360", "video-720 720", "video-1080 1080"), ids(video.getAvailableVideoQualities()));
        AudioQuality[] audioQualities = audio.getAvailableAudioQualities();
        assertEquals(1, audioQualities.length);
        assertEquals(128000, audioQualities[0].getBitrate());
        // Until a quality is set, the controller reports AUTO_QUALITY.
        assertEquals(VideoQualityController.AUTO_QUALITY, video.getVideoQuality());
    }

    @Test
    public void aChosenQualityIsRequestedDownloadedAndPlayedAndAutoLiftsIt() throws InterruptedException {
        events.clear();
        video.setVideoQuality("video-360");
        // The chosen quality is reported at once, before playback has switched.
        assertEquals("video-360", video.getVideoQuality().getId());
        waitFor(() -> video.getPlaybackVideoData().getId().equals("video-360"));
        // The request event comes first; the playback event for video-360 follows later.
        assertEquals("requested video-360", events.get(0));
        assertTrue(events.toString(), events.contains("playback video-360"));

        video.setVideoQuality("auto");
        assertEquals(VideoQualityController.AUTO_QUALITY, video.getVideoQuality());
        // Back on auto, the test waits only for playback to leave video-360, not for a particular
        // quality.
        waitFor(() -> !video.getPlaybackVideoData().getId().equals("video-360"));
    }

    @Test
    public void choosingAnAudioTrackSwitchesToItsLanguage() throws InterruptedException {
        AudioTrack[] available = tracks.getAvailableAudio();
        assertEquals(2, available.length);
        AudioTrack current = tracks.getAudio();
        // Chooses whichever of the two tracks is not current, compared by identity.
        AudioTrack other = available[0] == current ? available[1] : available[0];

        events.clear();
        tracks.setAudio(other.getId());
        waitFor(() -> tracks.getAudio() == other);
        assertEquals(List.of("audio " + other.getLanguage()), events);
        // The playback audio id is "audio-" followed by the language, so removing the prefix must
        // give the chosen track's language.
        assertEquals(other.getLanguage(), audio.getPlaybackAudioData().getId().replace("audio-", ""));

        // An unknown id leaves the current track unchanged.
        tracks.setAudio("no such track");
        assertEquals(other, tracks.getAudio());
    }

    @Test
    public void unknownQualitiesAndStoppedControllersChangeNothing() {
        video.setVideoQuality("video-4320");
        // An unknown quality id is ignored, and auto stays in effect.
        assertEquals(VideoQualityController.AUTO_QUALITY, video.getVideoQuality());

        video.stop();
        // After stop, no qualities and no playback data are reported.
        assertEquals(0, video.getAvailableVideoQualities().length);
        assertNull(video.getPlaybackVideoData());
    }
}
