/*
 * Runs SkyPlayer end to end under Robolectric against a local HTTP back end that the PlayerBackEnd
 * rule brings up for each test. Each test fetches a stream answer through SkyService.GetStreamUri.
 * It then builds the player in a fixed order: initializeSources, initializePlayer,
 * addEventListener, loadSource. Network answers arrive on background threads, so the tests advance
 * the main looper's clock with play and poll with waitFor. Positions the back end saved are read
 * back by asking for a fresh stream answer. The kill test opens a second device's tracking for the
 * same account.
 */
package com.sky.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import com.bitmovin.player.BitmovinPlayerView;
import com.bitmovin.player.config.track.ForcedSubtitleCallback;
import com.bitmovin.player.config.track.MediaTrackRole;
import com.bitmovin.player.config.track.SubtitleTrack;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.quanora.services.http.SkyService;
import com.quanora.services.http.SkyStreamObject;
import com.quanora.services.http.WatchTracking;
import com.quanora.services.http.WebService;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.BackEndRule;
import cz.msebera.android.httpclient.Header;

/** The player wrapper set up as the screens set it up, against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SkyPlayerTest {
    /**
     * Robolectric's application, shared by the player, its view and the ANDROID_ID write in the
     * rule.
     */
    private final Application context = RuntimeEnvironment.getApplication();
    @Rule
    public final PlayerBackEnd backEnd = new PlayerBackEnd();
    /**
     * Written only by the player's kill listener; stays null until that listener fires, which the
     * kill test checks between its two ticks.
     */
    private String killReason;

    /**
     * The back end for each test, with the device key that the watch tracking sends. Meanwhile the
     * app's shared web client runs its requests on one thread: watch tracking sends Init and Start
     * at once, and the answer handled last sets DoUpdate; one request at a time, Init's answer
     * (DoUpdate false until Start) comes first, as the tests expect.
     */
    static class PlayerBackEnd extends BackEndRule {
        /**
         * Single-thread executor given to the shared web client for one test; after() drains it
         * before the back end goes away.
         */
        private ExecutorService requests;

        @Override
        protected void before() throws Exception {
            super.before();
            requests = Executors.newSingleThreadExecutor();
            webRequests(requests);
            // A fixed ANDROID_ID keeps the device key that watch tracking sends the same for every
            // request of the test.
            Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "phone-1");
        }

        /** The test's last requests (a closed screen's Stop) reach its own back end, not the next test's. */
        @Override
        protected void after() {
            // shutdown still runs queued requests; waiting up to 30 s before super.after() lets a
            // closing screen's last request reach this back end.
            requests.shutdown();
            try {
                requests.awaitTermination(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that awaitTermination cleared, so callers further up
                // can still see it.
                Thread.currentThread().interrupt();
            }
            super.after();
            // A shut-down executor rejects new tasks, so the client gets a fresh pool for any
            // request sent outside the rule.
            webRequests(Executors.newCachedThreadPool());
        }

        /** The app's web client sends on the pool, and on no connection kept from an earlier back end. */
        private static void webRequests(ExecutorService pool) {
            // sClient is a private static field read by reflection; the pool set here applies to
            // every request made through that client.
            AsyncHttpClient client = ReflectionHelpers.getStaticField(WebService.class, "sClient");
            client.setThreadPool(pool);
            // An idle time of zero closes every pooled connection, so the next request opens a new
            // connection to the current server.
            client.getHttpClient().getConnectionManager().closeIdleConnections(0, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Polls up to 1000 times. Each round advances the main looper 50 ms, running due callbacks and
     * timers, then sleeps 10 ms of real time so HTTP threads can answer. That is about 10 s of
     * wall time and 50 s of looper time before the assertion fails with "timed out".
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Moves the main looper's clock by the whole span at once and runs every task due in it; no
     * real time passes, so play(120) is instant.
     */
    static void play(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Whether the tracking's Start was answered: the stream answer turns updates on, Init's answer
     * (the address) turns them off until Start's answer turns them on again.
     */
    static boolean started(WatchTracking tracking) {
        // A null tracking means the player has not built it yet. A non-null Ip means Init's answer
        // was handled, and DoUpdate true after that means Start's answer was handled too.
        return tracking != null && tracking.GetIp() != null && tracking.GetDoUpdate();
    }

    /** The stream answer the back-end stand-in gives for a token. */
    static SkyStreamObject stream(String token) throws Exception {
        // One-element array so the anonymous handler can hand its result back to this method.
        String[] body = new String[1];
        // A connection kept from the previous test's back end fails once: the request is sent again
        for (int attempt = 0; attempt < 3 && (body[0] == null || body[0].equals("{}")); attempt++) {
            body[0] = null;
            SkyService.GetStreamUri(RuntimeEnvironment.getApplication(), token, "uuid-1", "SKY", false, true, "de", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    body[0] = new String(response);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                    // Marking failure with "{}" ends waitFor at once and makes the loop try again.
                    body[0] = "{}";
                }
            });
            waitFor(() -> body[0] != null);
        }
        return new SkyStreamObject(body[0]);
    }

    /** The position the back-end stand-in keeps for the title, -1 while unread. */
    static long savedPosition(String token) {
        try {
            // watchTracking is a JSON string inside the stream answer. Any failure to fetch or
            // parse yields -1, so a waitFor comparing positions simply keeps polling.
            return new JSONObject(stream(token).watchTracking).getLong("CurrentPosition");
        } catch (Exception e) {
            return -1;
        }
    }

    /** Sources, view, player, listeners and load, in the screens' order. */
    private SkyPlayer playing(SkyStreamObject stream) throws Exception {
        SkyPlayer skyPlayer = new SkyPlayer(context);
        skyPlayer.killPlayerListener = reason -> killReason = reason;
        skyPlayer.initializeSources(stream);
        // The view is built from the configuration that the SkyPlayer constructor prepared, before
        // initializePlayer receives it.
        skyPlayer.initializePlayer(new BitmovinPlayerView(context, skyPlayer.playerConfiguration));
        skyPlayer.addEventListener();
        skyPlayer.loadSource();
        // isPlaying holds from the play call on, while the manifest still loads
        waitFor(() -> skyPlayer.bitmovinPlayer.isPlaying() && !skyPlayer.bitmovinPlayer.isStalled());
        return skyPlayer;
    }

    @Test
    public void playsTheTitleInTheSavedLanguages() throws Exception {
        SkyPlayer skyPlayer = playing(stream("movie-nightfall"));

        play(5);
        // Positions are in milliseconds: 5 s of looper time, less 1 s of slack for start-up, gives
        // the 4000 bound.
        assertTrue(skyPlayer.getCurrentPosition() >= 4000);
        assertEquals("de", skyPlayer.bitmovinPlayer.getAudio().getLanguage());
        assertEquals("fr", skyPlayer.bitmovinPlayer.getSubtitle().getLanguage());
    }

    @Test
    public void watchTrackingStartsUpdatesEveryTwoMinutesAndStops() throws Exception {
        SkyPlayer skyPlayer = playing(stream("live-arena"));
        waitFor(() -> started(skyPlayer.watchTracking));
        // The position the tracking held once Start was answered; the saved position is measured
        // from it.
        long started = skyPlayer.watchTracking.GetCurrentPosition();

        play(120);
        // After 120 s, one periodic update should have saved a position. The 110000 bound is
        // 120000 ms less 10 s of slack, because the update timer need not line up with the start.
        waitFor(() -> savedPosition("live-arena") >= started + 110000);

        skyPlayer.stopWatchTracking();
        // Stop's answer turns DoUpdate off, which marks that the back end handled Stop.
        waitFor(() -> !skyPlayer.watchTracking.GetDoUpdate());
        long stopped = skyPlayer.watchTracking.GetCurrentPosition();
        // The position the back end keeps must be exactly the one the tracking sent with Stop.
        assertEquals(stopped, savedPosition("live-arena"));
    }

    @Test
    public void theKillAnswerReachesTheListenerAtTheNextTick() throws Exception {
        SkyStreamObject stream = stream("live-arena");
        SkyPlayer skyPlayer = playing(stream);
        waitFor(() -> started(skyPlayer.watchTracking));

        // Tracking for the same account from a second device key. Once its Start is answered, the
        // phone's session should be told of the kill at its next update.
        WatchTracking tablet = new WatchTracking(context, stream.watchTracking, "tablet");
        tablet.Start(0, 0);
        waitFor(() -> started(tablet));

        play(120);
        waitFor(skyPlayer.watchTracking::GetKillPlayer);
        // The update answer carrying the kill has arrived, but the listener must not have been
        // called yet; it fires only on the following tick.
        assertNull(killReason);
        play(120);
        assertEquals(skyPlayer.watchTracking.GetKillPlayerReason(), killReason);
        assertFalse(killReason.isEmpty());
    }

    @Test
    public void onlyASubtitleWhoseFirstRoleIsMainIsForced() {
        // A freshly constructed SkyPlayer already holds the callback in its configuration; no
        // sources or view are needed.
        ForcedSubtitleCallback forced = new SkyPlayer(context).playerConfiguration.getPlaybackConfiguration().getForcedSubtitleCallback();

        MediaTrackRole main = new MediaTrackRole("urn:mpeg:dash:role:2011", "main");
        MediaTrackRole caption = new MediaTrackRole("urn:mpeg:dash:role:2011", "caption");
        // Role "main" makes a track forced, role "caption" does not, and a track built without a
        // role list is not forced either.
        assertTrue(forced.isForcedSubtitle(new SubtitleTrack(null, null, "fr", "1", false, "fr", Collections.singletonList(main))));
        assertFalse(forced.isForcedSubtitle(new SubtitleTrack(null, null, "fr", "2", false, "fr", Collections.singletonList(caption))));
        assertFalse(forced.isForcedSubtitle(new SubtitleTrack(null, null, "fr", "3", false, "fr")));
    }
}
