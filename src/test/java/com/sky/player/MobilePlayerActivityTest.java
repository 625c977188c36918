/*
 * Opens the player screen with a SkyStreamObject in its intent and checks playback, the web skin's
 * commands, watch tracking, deep links, casting and offline results. The private skyPlayer and
 * customMessageHandler fields are read by reflection, and skin commands are sent by calling the
 * handler's JavaScript interface methods by name with a JSON string, as the skin would. Streams,
 * playback time, saved positions and tracking state come from the static helpers of SkyPlayerTest,
 * and each test gets a fresh PlayerBackEnd rule. Most tests wait for real playback before acting,
 * since the player accepts commands only once a source is loaded.
 */
package com.sky.player;

import static com.sky.player.SkyPlayerTest.play;
import static com.sky.player.SkyPlayerTest.savedPosition;
import static com.sky.player.SkyPlayerTest.started;
import static com.sky.player.SkyPlayerTest.stream;
import static com.sky.player.SkyPlayerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.bitmovin.player.BitmovinPlayer;
import com.bitmovin.player.ui.CustomMessageHandler;
import com.bitmovin.player.ui.ScalingMode;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.SessionManager;
import com.sky.app.activities.TvActivity;
import com.sky.player.utility.PlayerRightPanWebView;
import com.quanora.Utils.ContentType;
import com.quanora.Utils.Utils;
import com.quanora.services.http.SkyStreamObject;
import com.quanora.services.http.WatchTracking;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import castdevice.ReceiverDevice;

/** The player screen as the app opens it, against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MobilePlayerActivityTest {
    /**
     * The test application serves as context for the package manager features, shared preferences
     * and UI mode set by individual tests.
     */
    private final Application context = RuntimeEnvironment.getApplication();
    @Rule
    public final SkyPlayerTest.PlayerBackEnd backEnd = new SkyPlayerTest.PlayerBackEnd();

    private static ActivityController<MobilePlayerActivity> open(SkyStreamObject stream) {
        // Language "de" and the stream object are the two extras the screen reads on start;
        // setup() runs it through create, start and resume.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MobilePlayerActivity.class)
                .putExtra("Language", "de")
                .putExtra("StreamObject", stream);
        return Robolectric.buildActivity(MobilePlayerActivity.class, intent).setup();
    }

    private static SkyPlayer skyPlayer(Activity activity) throws Exception {
        // The field is read on MobilePlayerActivity itself, so this works only for that class, not
        // for subclasses that declare their own.
        Field field = MobilePlayerActivity.class.getDeclaredField("skyPlayer");
        field.setAccessible(true);
        return (SkyPlayer) field.get(activity);
    }

    /** Calls the screen's handler as the web skin does. */
    private static void ui(Activity activity, String method, String data) throws Exception {
        Field field = MobilePlayerActivity.class.getDeclaredField("customMessageHandler");
        field.setAccessible(true);
        // The handler exposes a separate interface object; its methods are found by name with one
        // String parameter, so a missing or renamed method throws NoSuchMethodException.
        Object handler = ((CustomMessageHandler) field.get(activity)).getJavascriptInterface();
        Method call = handler.getClass().getMethod(method, String.class);
        call.setAccessible(true);
        call.invoke(handler, data);
    }

    /**
     * Waiting for playing and not stalled is needed because isPlaying is true from the play call
     * while the manifest is still loading.
     */
    private static SkyPlayer playing(Activity activity) throws Exception {
        SkyPlayer skyPlayer = skyPlayer(activity);
        // isPlaying holds from the play call on, while the manifest still loads
        waitFor(() -> skyPlayer.bitmovinPlayer.isPlaying() && !skyPlayer.bitmovinPlayer.isStalled());
        return skyPlayer;
    }

    @Test
    public void playsTheTitleInTheSavedLanguagesWithPictureInPictureAndZoom() throws Exception {
        // Picture-in-picture must be declared as a system feature before the screen opens, or the
        // view reports it unavailable.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
        MobilePlayerActivity activity = open(stream("movie-nightfall")).get();
        SkyPlayer skyPlayer = playing(activity);
        BitmovinPlayer player = skyPlayer.bitmovinPlayer;

        play(5);
        assertTrue(player.getCurrentTime() >= 4);
        assertEquals("de", player.getAudio().getLanguage());
        assertEquals("fr", player.getSubtitle().getLanguage());
        assertTrue(skyPlayer.bitmovinPlayerView.isPictureInPictureAvailable());

        // Zoom and zoom-out from the skin switch the view's scaling mode between Zoom and Fit.
        ui(activity, "zoomClicked", "{}");
        assertEquals(ScalingMode.Zoom, skyPlayer.bitmovinPlayerView.getScalingMode());
        ui(activity, "zoomOutClicked", "{}");
        assertEquals(ScalingMode.Fit, skyPlayer.bitmovinPlayerView.getScalingMode());
    }

    @Test
    public void theLoaderShownOnPauseHidesWhenPlaybackGoesOnAndAClosedScreenLeavesTheBarsAlone() throws Exception {
        ActivityController<MobilePlayerActivity> screen = open(stream("movie-nightfall"));
        SkyPlayer skyPlayer = playing(screen.get());
        List<String> loader = new CopyOnWriteArrayList<>();
        ((CustomMessageHandler) ReflectionHelpers.getField(screen.get(), "customMessageHandler")).setWebView(new WebView(context) {
            @Override
            public Handler getHandler() {
                // A main-looper handler lets posts from the player's threads reach this view and
                // run when the looper advances.
                return new Handler(Looper.getMainLooper());
            }

            @Override
            public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
                if (script.contains("toggleLoader")) {
                    loader.add(script.contains("show") ? "show" : "hide");
                }
            }
        });

        skyPlayer.bitmovinPlayer.pause();
        waitFor(() -> loader.contains("show"));
        skyPlayer.bitmovinPlayer.play();
        // Only the last recorded loader call counts, since pause and resume may each send several.
        waitFor(() -> skyPlayer.bitmovinPlayer.isPlaying() && loader.get(loader.size() - 1).equals("hide"));

        screen.pause().stop().destroy();
        View decor = screen.get().getWindow().getDecorView();
        // After destroy the bars are made visible; 6 s of looper time would hide them again if a
        // delayed hide were still pending.
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.SYSTEM_UI_FLAG_VISIBLE, decor.getSystemUiVisibility());
    }

    @Test
    public void closingTheScreenInPictureInPictureStartsNoOtherScreen() throws Exception {
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
        ActivityController<MobilePlayerActivity> screen = open(stream("movie-nightfall"));
        SkyPlayer skyPlayer = playing(screen.get());
        skyPlayer.bitmovinPlayerView.enterPictureInPicture();
        assertTrue(skyPlayer.bitmovinPlayerView.isPictureInPicture());

        // Finishing the screen while in picture-in-picture must not start another screen.
        screen.get().finish();
        screen.pause().stop().destroy();
        assertNull(shadowOf(screen.get()).getNextStartedActivity());
    }

    @Test
    public void watchTrackingStartsUpdatesEveryTwoMinutesAndStopsOnClose() throws Exception {
        ActivityController<MobilePlayerActivity> screen = open(stream("live-arena"));
        SkyPlayer skyPlayer = playing(screen.get());
        waitFor(() -> started(skyPlayer.watchTracking));

        play(120);
        // Positions are in milliseconds, so 110000 means at least 110 s of the 120 played were
        // saved.
        waitFor(() -> savedPosition("live-arena") >= 110000);

        screen.pause().stop().destroy();
        // Closing the screen stops updates; the last position sent must equal what the back end
        // saved.
        waitFor(() -> !skyPlayer.watchTracking.GetDoUpdate());
        long stopped = skyPlayer.watchTracking.GetCurrentPosition();
        assertTrue(stopped >= 110000);
        assertEquals(stopped, savedPosition("live-arena"));
    }

    @Test
    public void theKillAnswerClosesTheScreenWithTheReason() throws Exception {
        SkyStreamObject stream = stream("live-arena");
        MobilePlayerActivity activity = open(stream).get();
        SkyPlayer skyPlayer = playing(activity);
        waitFor(() -> started(skyPlayer.watchTracking));

        // A second tracking session for the same title on another device ("tablet") is what makes
        // the next update answer with a kill.
        WatchTracking tablet = new WatchTracking(context, stream.watchTracking, "tablet");
        tablet.Start(0, 0);
        waitFor(() -> started(tablet));

        play(120);
        waitFor(skyPlayer.watchTracking::GetKillPlayer);
        // The kill flag is set first but the screen closes only after a further 120 s of playback,
        // with the reason in a toast.
        assertFalse(activity.isFinishing());
        play(120);
        assertTrue(activity.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().contains(skyPlayer.watchTracking.GetKillPlayerReason()));
    }

    @Test
    public void subtitleStyleIsSavedForTheNextStreamAndLanguagesSwitchedAreAppliedInTheNext() throws Exception {
        ActivityController<MobilePlayerActivity> screen = open(stream("movie-nightfall"));
        MobilePlayerActivity activity = screen.get();
        SkyPlayer skyPlayer = playing(activity);
        waitFor(() -> started(skyPlayer.watchTracking));

        // The subtitle style is saved to the back end, so the next fetch of the same stream
        // carries the colour.
        ui(activity, "updateSubtitleSettings", "{\"SubtitlesColor\":\"yellow\",\"SubtitlesSize\":\"l\"}");
        // stream() throws checked exceptions, so the poll returns false on failure and keeps
        // waiting.
        waitFor(() -> {
            try {
                return "yellow".equals(stream("movie-nightfall").preferredSubsColor);
            } catch (Exception e) {
                return false;
            }
        });

        // Subtitles switched off arrive as null and are stored as an empty language.
        ui(activity, "updateLng", "{\"audio\":\"en\",\"subs\":null}");
        assertEquals("en", skyPlayer.watchTracking.GetPreferredLng());
        assertEquals("", skyPlayer.watchTracking.GetPreferredSubsLng());

        screen.pause().stop().destroy();
        waitFor(() -> !skyPlayer.watchTracking.GetDoUpdate());
        // The next opening of the same title must use the audio language chosen in the previous
        // one.
        BitmovinPlayer next = playing(open(stream("movie-nightfall")).get()).bitmovinPlayer;
        assertEquals("en", next.getAudio().getLanguage());
    }

    @Test
    public void nextStreamTokenPlaysHereAndALinkClosesWithADeeplink() throws Exception {
        MobilePlayerActivity activity = open(stream("episode-harbour-1")).get();
        SkyPlayer skyPlayer = playing(activity);

        // With a next-stream token, the next-episode button switches the source in this player
        // instead of closing.
        ui(activity, "nextEpisodeClicked", "{}");
        waitFor(() -> skyPlayer.streamObject.getMainStream().url.endsWith("/harbour-2/manifest.mpd"));
        waitFor(() -> skyPlayer.bitmovinPlayer.isPlaying());

        SkyStreamObject linked = stream("episode-harbour-1");
        // A next stream whose URL is a deep link makes the button close the screen and hand the
        // link back.
        linked.nextStream.url = "quanora-sky://link/url/abc";
        ActivityController<MobilePlayerActivity> screen = open(linked);
        playing(screen.get());
        ui(screen.get(), "nextEpisodeClicked", "{}");
        waitFor(() -> screen.get().isFinishing());
        Intent result = shadowOf(screen.get()).getResultIntent();
        assertEquals("quanora-sky://link/url/abc", result.getStringExtra("deeplink"));
    }

    @Test
    public void theEpisodesButtonOpensTheSeriesPageWhoseLinksLaunchAStreamOrCloseWithTheLink() throws Exception {
        // The series page is built for a partner code, which the player reads from the shared
        // preferences the portal writes.
        context.getSharedPreferences("app_config", 0).edit().putString("PartnerCode", "SKY").commit(); // as the portal keeps it
        MobilePlayerActivity activity = open(stream("episode-harbour-1")).get();
        SkyPlayer skyPlayer = playing(activity);

        ui(activity, "episodesClicked", "{}");
        PlayerRightPanWebView panel = activity.findViewById(R.id.playerRightPanWebView);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // an episode has no live stats: the pane closes, and the episodes button opens it again
        ui(activity, "livestatsClicked", "{}");
        assertEquals(View.GONE, panel.getVisibility());
        ui(activity, "episodesClicked", "{}");
        assertEquals(View.VISIBLE, panel.getVisibility());
        String page;
        // The pane's page is fetched from its last loaded URL to check the episode links it
        // contains.
        try (InputStream in = new URL(shadowOf(panel).getLastLoadedUrl()).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String scheme = Utils.getDeepLinkScheme(activity) + "://";
        assertTrue(page, page.contains(scheme + "launchstream/episode-harbour-1\""));
        assertTrue(page, page.contains(scheme + "launchstream/episode-harbour-2\""));

        // A launchstream link with a token plays that stream in the same player.
        shadowOf(panel).getWebViewClient().shouldOverrideUrlLoading(panel, scheme + "launchstream/episode-harbour-2");
        waitFor(() -> skyPlayer.streamObject.getMainStream().url.endsWith("/harbour-2/manifest.mpd"));
        waitFor(() -> skyPlayer.bitmovinPlayer.isPlaying());

        // a link without a value is taken and does nothing here
        assertTrue(shadowOf(panel).getWebViewClient().shouldOverrideUrlLoading(panel, scheme + "share"));
        // Any other deep link closes the screen and returns the full link as result.
        shadowOf(panel).getWebViewClient().shouldOverrideUrlLoading(panel, scheme + "link/abc");
        waitFor(activity::isFinishing);
        assertEquals(scheme + "link/abc", shadowOf(activity).getResultIntent().getStringExtra("deeplink"));
    }

    @Test
    public void aCastSessionTakesThePlaybackAndTheReceiverGetsTheStream() throws Exception {
        SkyStreamObject stream = stream("movie-nightfall");
        MobilePlayerActivity activity = open(stream).get();
        BitmovinPlayer player = playing(activity).bitmovinPlayer;
        ReceiverDevice device = new ReceiverDevice("Living room");
        SessionManager sessions = CastContext.getSharedInstance(activity).getSessionManager();

        // Starting a session moves playback to the receiver; the first load must point at the
        // title's manifest.
        sessions.startSession(device);
        waitFor(player::isCasting);
        waitFor(player::isPlaying);
        assertTrue(device.getLoads().get(0).getContentId().contains("/media/nightfall/manifest.mpd"));
        // The receiver gets the stream's JSON once on the media2 namespace.
        assertEquals(List.of(stream.json), device.getMessages("urn:x-cast:com.google.cast.media2"));
        // Ending the session with stop so the receiver does not keep playing into later tests.
        sessions.endCurrentSession(true);
    }

    @Test
    public void theOlderStreamApiOpensThisScreenFromATvDeepLinkAndPlays() throws Exception {
        UiModeManager uiMode = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        // The UI mode is set to television so the deep link goes through the TV entry screen.
        shadowOf(uiMode).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("quanora-sky://player/movie-nightfall"));
        TvActivity tv = Robolectric.buildActivity(TvActivity.class, link).setup().get();

        // The TV screen starts the player only after fetching the stream, so the test waits for
        // the started intent.
        waitFor(() -> shadowOf(tv).peekNextStartedActivity() != null);
        Intent player = shadowOf(tv).getNextStartedActivity();
        SkyPlayer skyPlayer = playing(Robolectric.buildActivity(MobilePlayerActivity.class, player).setup().get());
        assertTrue(skyPlayer.streamObject.getMainStream().url.endsWith("/nightfall/manifest.mpd"));
        assertTrue(skyPlayer.streamObject.getMainStream().isDrmized());
    }

    /** A downloaded title as the downloads screen hands it over, here without its offline source. */
    private static SkyStreamObject downloadedTitle() {
        // A downloaded title is marked DTGO with its id, languages and a tracking string holding
        // id and position 0.
        SkyStreamObject downloaded = new SkyStreamObject();
        downloaded.contentType = ContentType.DTGO;
        downloaded.contentId = 2301;
        downloaded.preferredLng = "en";
        downloaded.preferredSubsLng = "de";
        downloaded.watchTracking = "{'MovId':2301,'CurrentPosition':0}";
        return downloaded;
    }

    @Test
    public void closingADownloadedTitleReturnsItsProgressAndLanguages() throws Exception {
        MobilePlayerActivity activity = open(downloadedTitle()).get();

        // Closing from the skin must finish the screen and return the id, position and both
        // languages.
        ui(activity, "closePlayer", "{}");

        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(2301, result.getIntExtra("assetId", 0));
        assertEquals(0, result.getLongExtra("currentPosition", -1));
        assertEquals("en", result.getStringExtra("preferredLng"));
        assertEquals("de", result.getStringExtra("preferredSubsLng"));
    }

    @Test
    public void theLiveEventCountReachesTheSkin() throws Exception {
        MobilePlayerActivity activity = open(downloadedTitle()).get();
        ViewGroup view = skyPlayer(activity).bitmovinPlayerView;
        WebView skin = null;
        // The skin is the WebView child of the player view; if several exist the last one is
        // taken.
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i) instanceof WebView) skin = (WebView) view.getChildAt(i);
        }
        ShadowWebView shadowSkin = shadowOf(skin);

        ui(activity, "getNumberLives", "{}");
        // String.valueOf guards against a null before the first script has been evaluated.
        waitFor(() -> String.valueOf(shadowSkin.getLastEvaluatedJavascript()).contains("UpdateNumberLives"));
        // The evaluated script is URL-encoded, so it is decoded before looking for the count "1"
        // in its data field.
        String message = URLDecoder.decode(shadowSkin.getLastEvaluatedJavascript(), "UTF-8");
        assertTrue(message, message.contains("\"data\":\"1\""));
    }
}
