/*
 * Checks that CastStateTracker follows the receiver's media status and progress. Also checks that
 * the CastPlayer wrapped around it sends subtitle, speed and time-shift commands to the receiver.
 * setUp builds the tracker on a cast and a public emitter, wraps it in CastPlayer, subscribes to
 * PlayerStateEvent, attaches the tracker, and only then starts a session with the fake
 * ReceiverDevice and announces CastStartedEvent. Tests load media through the RemoteMediaClient
 * and advance the main looper's clock so progress updates arrive. They then assert the last
 * reported PlayerState and the command log the device keeps.
 */
package com.bitmovin.player.cast.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.bitmovin.player.api.event.data.CastStartedEvent;
import com.bitmovin.player.api.event.data.CastStoppedEvent;
import com.bitmovin.player.cast.BitmovinCastManager;
import com.bitmovin.player.cast.CastMediaInfoBuilder;
import com.bitmovin.player.cast.GoogleCastReceiverVersion;
import com.bitmovin.player.cast.PlayerState;
import com.bitmovin.player.config.RemoteControlConfiguration;
import com.bitmovin.player.config.media.SourceItem;
import com.bitmovin.player.config.track.SubtitleTrack;
import com.bitmovin.player.events.bus.EventDispatcher;
import com.bitmovin.player.services.cast.event.data.GetAvailableSubtitlesEvent;
import com.bitmovin.player.services.cast.event.data.PlayerStateEvent;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import castdevice.ReceiverDevice;

/**
 * The remote media client path: the state tracker follows the receiver's media status, and the
 * messaging service that delegates to it sends track, speed and time-shift commands.
 */
@RunWith(RobolectricTestRunner.class)
public class CastStateTrackerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final EventDispatcher castEmitter = new EventDispatcher(mainHandler);
    private final EventDispatcher publicEmitter = new EventDispatcher(mainHandler);
    private final ReceiverDevice device = new ReceiverDevice("Living room");
    /**
     * Holds every reported state in order; state() reads only the latest.
     */
    private final List<PlayerStateEvent> states = new ArrayList<>();
    private CastContext castContext;
    private CastStateTracker tracker;
    private CastPlayer messaging;
    private RemoteMediaClient client;

    @Before
    public void castToTheDevice() {
        BitmovinCastManager.initialize();
        castContext = CastContext.getSharedInstance(app);
        tracker = new CastStateTracker(castContext, castEmitter, publicEmitter, mainHandler);
        messaging = new CastPlayer(castContext, mainHandler, tracker);
        messaging.start();
        messaging.addListener(PlayerStateEvent.class, states::add);
        tracker.attach$sky_portal();
        // Runs any work posted during wiring before the session starts, so the tracker is attached
        // and listening when the receiver connects.
        idle();

        client = castContext.getSessionManager().startSession(device).getRemoteMediaClient();
        // Marks the tracker connected; every test asserts from this connected state.
        publicEmitter.emit(new CastStartedEvent("Living room"));
    }

    @After
    public void stop() {
        messaging.stop();
    }

    private static void idle() {
        // Runs every task due now without moving the clock; idleFor is used wherever time must
        // pass.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private PlayerState state() {
        return states.get(states.size() - 1).getPlayerState();
    }

    private void load() {
        SourceItem item = new SourceItem("https://cdn.test/match.mpd");
        item.addSubtitleTrack(new SubtitleTrack("https://cdn.test/en.vtt", "text/vtt", "English", "en", false, "en"));
        item.addSubtitleTrack(new SubtitleTrack("https://cdn.test/de.vtt", "text/vtt", "Deutsch", "de", false, "de"));
        // The media info targets receiver version V3 with a start position of 0.0. Idling
        // afterwards delivers the resulting media status to the tracker.
        client.load(new CastMediaInfoBuilder(item, new RemoteControlConfiguration())
                .createMediaInfo(GoogleCastReceiverVersion.V3, 0.0, null), new MediaLoadOptions.Builder().build());
        idle();
    }

    @Test
    public void theStateFollowsTheReceiversMediaStatusAndProgress() {
        List<GetAvailableSubtitlesEvent> subtitles = new ArrayList<>();
        messaging.addListener(GetAvailableSubtitlesEvent.class, subtitles::add);
        // The device takes milliseconds, so 600_000 is reported as 600.0 seconds.
        device.setStreamDuration(600_000);
        load();

        assertTrue(state().isConnectedToCastDevice());
        assertTrue(state().isPlaying());
        assertEquals(MediaStatus.PLAYER_STATE_PLAYING, state().getPlaybackState());
        assertEquals(600.0, state().getDurationSeconds(), 0.0);
        assertFalse(state().isLive());
        // No subtitle is active after load, so the "off" entry is selected.
        assertEquals("off", state().getSubtitle().getId());
        SubtitleTrack[] listed = subtitles.get(subtitles.size() - 1).getSubtitleTracks();
        // Two tracks plus "off": the tracks get ids "1" and "2" in load order, and "off" comes
        // last.
        assertEquals(3, listed.length);
        assertEquals("English", listed[0].getLabel());
        assertEquals("1", listed[0].getId());
        assertEquals("off", listed[2].getId());

        // Advancing the clock by 2 s moves the reported playback time to exactly 2.0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2.0, state().getTimeSeconds(), 0.0);

        client.pause();
        idle();
        assertTrue(state().isPaused());
        assertFalse(state().isPlaying());
        assertFalse(state().isStalled());
    }

    @Test
    public void subtitlesAndSpeedAreSetOnTheReceiverWhileRunning() {
        load();

        // Selecting id "2" reaches the device as "tracks [2]", and the speed as "rate 1.5".
        messaging.sendMessage("setSubtitle", "2");
        messaging.sendMessage("setPlaybackSpeed", 1.5f);
        idle();
        assertEquals("2", state().getSubtitle().getId());

        // "off" clears the active tracks on the device, which logs "tracks []".
        messaging.sendMessage("setSubtitle", "off");
        idle();
        assertEquals("off", state().getSubtitle().getId());

        // Once messaging has stopped, setSubtitle sends nothing, so the command log ends at
        // "tracks []".
        messaging.stop();
        messaging.sendMessage("setSubtitle", "1");
        idle();
        assertEquals(List.of("load https://cdn.test/match.mpd", "tracks [2]", "rate 1.5", "tracks []"), device.getCommands());
    }

    @Test
    public void aLiveStreamIsTimeShiftedFromItsLiveEdge() {
        // A duration of -1 makes the device report a live stream: isLive is true and the duration
        // is infinite.
        device.setStreamDuration(-1);
        load();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(state().isLive());
        assertEquals(Double.POSITIVE_INFINITY, state().getDurationSeconds(), 0.0);
        assertEquals(0.0, state().getLiveOffsetSeconds(), 0.0);

        // After 60 s of playback, a shift of -10 seeks to 50 s, logged as "seek 50000". A shift of
        // 0.0 returns to the edge, logged as "seek live".
        messaging.sendMessage("timeShift", -10.0);
        idle();
        assertEquals(-10.0, state().getLiveOffsetSeconds(), 0.0);

        messaging.sendMessage("timeShift", 0.0);
        idle();
        // subList(1, 3) skips the initial load command.
        assertEquals(List.of("seek 50000", "seek live"), device.getCommands().subList(1, 3));
        assertEquals(0.0, state().getLiveOffsetSeconds(), 0.0);
    }

    @Test
    public void aStoppedCastResetsTheStateAndADetachedTrackerGoesQuiet() {
        load();
        assertTrue(tracker.getPlayerState().isPlaying());

        publicEmitter.emit(new CastStoppedEvent());
        // The reset takes effect without idling the looper.
        assertFalse(tracker.getPlayerState().isConnectedToCastDevice());

        // After detach, pausing and letting 2 s pass must add no state reports.
        tracker.detach$sky_portal();
        idle();
        int reported = states.size();
        client.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(reported, states.size());
    }
}
