/*
 * Casts through the full player, created from a player view in a Robolectric activity, while a
 * ReceiverDevice plays the receiver. The cast manager is initialized and given the activity before
 * the view exists, and each test loads a local manifest served while the class-wide BackEndRule
 * runs. Playback runs asynchronously, so tests use waitFor for conditions and idle the main looper
 * for cast delivery. tearDown ends any session still open and destroys the player unless a test
 * already did.
 */
package com.bitmovin.player.cast;

import static com.bitmovin.player.exoplayer.PlayerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.bitmovin.player.BitmovinPlayer;
import com.bitmovin.player.BitmovinPlayerView;
import com.bitmovin.player.api.event.listener.OnCastStartedListener;
import com.bitmovin.player.api.event.listener.OnCastStoppedListener;
import com.bitmovin.player.config.PlayerConfiguration;
import com.bitmovin.player.config.media.SourceItem;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.SessionManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import backend.BackEndRule;
import castdevice.ReceiverDevice;

/**
 * Casting through the player as the app does it: the cast manager is initialized at start, the
 * player comes from the view, and a session is started on a receiver device.
 */
@RunWith(RobolectricTestRunner.class)
public class CastingPlayerTest {
    private static final String NIGHTFALL = "http://localhost:18480/media/nightfall/manifest.mpd";

    private final ReceiverDevice device = new ReceiverDevice("Living room");
    private final List<String> events = new ArrayList<>();
    /**
     * One rule for the whole class, so the local media stays available to every test.
     */
    @ClassRule
    public static final BackEndRule backEnd = new BackEndRule();
    private BitmovinPlayerView view;
    private BitmovinPlayer player;
    private SessionManager sessions;

    @Before
    public void setUp() {
        BitmovinCastManager.initialize();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BitmovinCastManager.getInstance().updateContext(activity);
        sessions = CastContext.getSharedInstance(activity).getSessionManager();
        view = new BitmovinPlayerView(activity, new PlayerConfiguration());
        player = view.getPlayer();
        // Logs cast start with the device name, and cast stop, to check that each happens exactly
        // once.
        player.addEventListener((OnCastStartedListener) event -> events.add("started " + event.getDeviceName()));
        player.addEventListener((OnCastStoppedListener) event -> events.add("stopped"));
        // While casting, the player reports the receiver's 600000 ms as a duration of 600 s.
        device.setStreamDuration(600_000);
    }

    @After
    public void tearDown() {
        // Ends any session a test left open, and must run before the player is destroyed.
        sessions.endCurrentSession(true);
        if (player != null) {
            player.destroy();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aLoadedSourceIsCastAndPlaybackGoesToTheReceiverWhileTheSessionLasts() throws Exception {
        assertFalse(player.isCasting());
        sessions.startSession(device);
        idle();
        // Starting a session is enough for the player to count as casting, even with no source
        // loaded.
        assertTrue(player.isCasting());

        player.load(new SourceItem(NIGHTFALL));
        // With the manager's V2 defaults, the receiver gets the source as JSON with a dashSource
        // URL.
        player.castVideo();
        idle();
        assertEquals(1, device.getLoads().size());
        JSONObject content = new JSONObject(device.getLoads().get(0).getContentId());
        assertEquals(NIGHTFALL, content.getJSONObject("dashSource").getString("url"));
        waitFor(player::isPlaying);

        player.pause();
        waitFor(player::isPaused);
        player.play();
        waitFor(player::isPlaying);
        // Local pause and play become receiver commands while the session lasts.
        assertEquals(List.of("pause", "play"), device.getCommands().subList(1, 3));
        assertEquals(600.0, player.getDuration(), 0.0);

        sessions.endCurrentSession(false);
        idle();
        assertFalse(player.isCasting());
        player.pause();
        idle();
        // Once the session has ended, pause stays local and the command count stays at 3.
        assertEquals(3, device.getCommands().size());
        assertEquals(List.of("started Living room", "stopped"), events);
    }

    @Test
    public void aSessionTakesOverWhatPlaysLocallyAndADestroyedPlayerNoLongerCasts() throws Exception {
        player.load(new SourceItem(NIGHTFALL));
        player.play();
        waitFor(player::isPlaying);

        sessions.startSession(device);
        idle();
        // A source already playing locally is loaded on the receiver when the session starts,
        // without castVideo.
        assertEquals(1, device.getLoads().size());
        waitFor(player::isPlaying);
        sessions.endCurrentSession(false);
        idle();

        player.destroy();
        player = null;
        // The destroyed player ignores the new session: there is no second load and no second
        // start event.
        sessions.startSession(device);
        idle();
        assertEquals(1, device.getLoads().size());
        assertEquals(List.of("started Living room", "stopped"), events);
    }

    @Test
    public void aSessionStartsWhereThePhoneIsAndTheEndHandsBackWhereTheReceiverIs() throws Exception {
        player.load(new SourceItem(NIGHTFALL));
        player.play();
        waitFor(() -> player.isPlaying() && player.getDuration() > 0);
        player.seek(30);
        waitFor(() -> player.getCurrentTime() >= 30);

        double phone = player.getCurrentTime();
        sessions.startSession(device);
        // Checked without idling, the receiver's start position in milliseconds matches the
        // phone's position in seconds times 1000, within 1 ms.
        assertEquals(phone * 1000, device.getStatus().getStreamPosition(), 1);
        waitFor(player::isCasting);
        player.seek(90);
        waitFor(() -> player.getCurrentTime() >= 90);

        double receiver = player.getCurrentTime();
        sessions.endCurrentSession(true);
        // Ending the session hands playback back locally at or after the receiver's last time, and
        // the next assertion keeps it within 1 s of that time.
        waitFor(() -> !player.isCasting() && player.isPlaying() && player.getCurrentTime() >= receiver);
        assertTrue(player.getCurrentTime() < receiver + 1);
    }
}
