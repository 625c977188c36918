/*
 * Runs TvActivity in TV UI mode against the local back end. It calls the page's two JavaScript
 * bridges the way the page's script would and checks what the portal sends back. The PageLog
 * shadow records every loadUrl, including javascript: calls, in a static list cleared before each
 * test, so tests assert on the scripts sent to the page. start() builds the activity and caches tv
 * and web, which page(), play() and outcome() then use, so it must run first. Network availability
 * is pushed into the app's registered callbacks before each test and withdrawn after it.
 */
package com.sky.app;

import static com.bitmovin.player.exoplayer.PlayerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.UiModeManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.bitmovin.player.BitmovinPlayer;
import com.quanora.Utils.Environment;
import com.quanora.Utils.SkyDeviceInfo;
import com.quanora.Utils.Utils;
import com.quanora.browser.utility.CustomWebView;
import com.sky.app.activities.TvActivity;
import com.sky.player.MobilePlayerActivity;
import com.tellato.aidl.SecurityApi;
import com.tellato.sdmcplatformservice.SDMCPlatformService;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;

import javax.net.ssl.HttpsURLConnection;

import backend.BackEnd;
import backend.BackEndRule;

/** The TV portal as Android starts it: deep links, both page bridges, the embedded player, remote keys. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TvPortalTest.PageLog.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TvPortalTest {
    /**
     * Root of the local back end; media, licence, TV page and phoenix addresses are built from it.
     */
    private static final String HOST = "http://localhost:18480/";
    @ClassRule
    public static final BackEndRule backEnd = new BackEndRule();
    /**
     * Set by start() and read by every helper.
     */
    private TvActivity tv;
    private WebView web;

    /** Keeps every URL a web view loads; a script run in the page does not change the page's URL. */
    @Implements(WebView.class)
    public static class PageLog extends ShadowWebView {
        /**
         * Static because Robolectric creates the shadow, and a thread-safe list because the player
         * and bridge threads load URLs while the test thread scans the list.
         */
        static final List<String> urls = new CopyOnWriteArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            // Every URL is recorded, but javascript: ones are not passed on. The shadow's last
            // loaded URL therefore stays the page's address, which outcome() and the link tests
            // rely on.
            urls.add(url);
            if (!url.startsWith("javascript:")) {
                super.loadUrl(url);
            }
        }
    }

    @Before
    public void onATv() {
        // TV mode makes the app take its TV paths before any activity is built.
        UiModeManager uiMode = (UiModeManager) RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE);
        shadowOf(uiMode).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        PageLog.urls.clear();
        // Marks the network up before start() so the portal does not show its offline dialog.
        network(true);
        // stored by the process's first portal; the host wipes app data between tests, not the process
        RuntimeEnvironment.getApplication().getSharedPreferences("app_config", Context.MODE_PRIVATE).edit().putString("PartnerCode", "SKY").commit();
    }

    /** Answers the app's network callback as Android does; the host here never calls it. */
    @After
    public void network() {
        network(false);
    }

    /**
     * Every callback the app registered gets onAvailable with the active network, or onUnavailable
     * when going down.
     */
    private void network(boolean up) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            if (up) {
                callback.onAvailable(connectivity.getActiveNetwork());
            } else {
                callback.onUnavailable();
            }
        }
    }

    /**
     * setup() handles the intent before the activity and its web view are cached.
     */
    private ActivityController<TvActivity> start(Intent intent) {
        ActivityController<TvActivity> controller = Robolectric.buildActivity(TvActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), TvActivity.class)).setup();
        tv = controller.get();
        web = tv.findViewById(com.sky.browser.R.id.myTvWebView);
        return controller;
    }

    private ActivityController<TvActivity> start(String link) {
        // A null link still gives ACTION_VIEW, but with no data, which is a plain launch.
        return start(new Intent(Intent.ACTION_VIEW, link == null ? null : Uri.parse("quanora-sky://" + link)));
    }

    /** Calls a bridge method by name on a thread of its own, as the page's script does. */
    private Object page(String bridge, String name, Object... args) throws Exception {
        // Looks the bridge up by the name it was registered under in the web view.
        Object target = shadowOf(web).getJavascriptInterface(bridge);
        for (Method method : target.getClass().getMethods()) {
            // The first public method with the same name and argument count is called. Arguments
            // are passed as given, so their boxed types must match the parameters exactly, for
            // example 60.0 for seek.
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                // The call runs on its own thread because bridge methods may post to the main
                // looper and wait. The test thread keeps idling that looper every 5 ms, which lets
                // such a call finish.
                FutureTask<Object> call = new FutureTask<>(() -> method.invoke(target, args));
                new Thread(call).start();
                while (!call.isDone()) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(5);
                }
                // A last idle runs whatever the call posted just before it returned. get()
                // rethrows a failure of the call wrapped in an ExecutionException.
                shadowOf(Looper.getMainLooper()).idle();
                return call.get();
            }
        }
        throw new NoSuchMethodException(name);
    }

    private Object player(String name, Object... args) throws Exception {
        return page("AndroidInterface", name, args);
    }

    private Object script(String name, Object... args) throws Exception {
        return page("HollyScript", name, args);
    }

    private BitmovinPlayer player() {
        // The Bitmovin player inside the portal's own player object.
        return tv.skyPlayer.bitmovinPlayer;
    }

    private static void box(String brand, String model) {
        ShadowBuild.setBrand(brand);
        ShadowBuild.setModel(model);
    }

    private void play(String media) throws Exception {
        // Starts the manifest and licence of the same media name through the page bridge, then
        // waits until the player is playing and not stalled.
        player("start", HOST + "media/" + media + "/manifest.mpd", HOST + "license/widevine/" + media);
        waitFor(() -> player().isPlaying() && !player().isStalled());
    }

    private boolean sent(String event) {
        // Matches the start of the event call the portal sends to the page, whatever payload
        // follows.
        return PageLog.urls.stream().anyMatch(url -> url.startsWith("javascript:bitmovinPlayerEventReceived('" + event + "', {"));
    }

    /**
     * The result is taken in order of precedence: a started intent, then a showing alert's title,
     * then the page's last address, each prefixed with "finish " when closing. For example, exit/1
     * gives "finish " plus the French home page.
     */
    private String outcome() {
        Intent next = shadowOf(tv).getNextStartedActivity();
        String finish = tv.isFinishing() ? "finish " : "";
        if (next != null) {
            return finish + (next.getComponent() == null ? "" : next.getComponent().getClassName() + " ") + next.getDataString();
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            return "alert " + shadowOf(dialog).getTitle();
        }
        return finish + shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void deepLinksOfTheTvColumn() throws Exception {
        // Links the TV portal does not support show the "not updated" alert, so their expected
        // result is that alert's title.
        String update = "alert " + RuntimeEnvironment.getApplication().getString(com.quanora.browser.R.string.youAreNotUpdatedTitle);
        String player = MobilePlayerActivity.class.getName() + " " + HOST + "media/";
        String[][] table = {
                {"facebook-connect/abc", update}, {"app-rating/1", update}, {"download/0/1201", update},
                {"view/download", update}, {"reset/SKY/x", update}, {"share/1", update}, {"library/1", update},
                {"no-such-link/1", update},
                {"phoenix/films", "market://details?id=sky.ch"},
                {"player/movie-nightfall", player + "nightfall/manifest.mpd"},
                {"player-channel/31", player + "arena/manifest.mpd"},
                {"player-event/live-arena", player + "arena/manifest.mpd"},
                {"launchstream/live-arena", player + "arena/manifest.mpd"},
                {"player-highlights/episode-harbour-1", player + "harbour-1/manifest.mpd"},
                {"link/home-sport", HOST + "tv/sport/en"}, {"link/home-show", HOST + "tv/show/en"},
                {"link/home-store", HOST + "tv/store/en"}, {"link/home", HOST + "tv/sky/en"},
                {"link/contact/1", HOST + "tv/sky/en"}, {"home/1", HOST + "tv/sky/en"},
                {"link/url/" + Uri.encode("https://elsewhere.example/films"), HOST + "tv/sky/en"},
                {"change-culture/fr", HOST + "tv/sky/fr"},
                {"switch-app-env/prod/SkySport", HOST + "tv/sport/fr"},
                {"exit/1", "finish " + HOST + "tv/sky/fr"},
                {"open-play-store/1", "finish market://details?id=quanora.sky.sport"},
        };
        // The rows run in order on one process. From change-culture/fr on, the stored French
        // language shows in the page addresses.
        for (String[] row : table) {
            ShadowAlertDialog.reset();
            start(row[0]);
            // Player rows resolve their stream through the back end on another thread, so the test
            // waits for the intent.
            if (row[1].startsWith(player)) {
                waitFor(() -> shadowOf(tv).peekNextStartedActivity() != null);
            }
            assertEquals(row[0], row[1], outcome());
        }
    }

    @Test
    public void thePagePlaysAStreamFromTheBackEndThroughAndroidInterface() throws Exception {
        start((String) null);
        play("nightfall");
        // The reported duration may differ from 120 seconds by up to half a second.
        assertEquals(120, (double) player("getDuration"), 0.5);
        player("pause");
        assertTrue(player().isPaused());
        assertEquals(1, player("getStatus"));
        // Seek takes seconds. Playing resumes from there, and the test waits until the position is
        // at least 60.
        player("seek", 60.0);
        player("play");
        waitFor(() -> player().isPlaying() && player().getCurrentTime() >= 60);
        // The audio list is a JSON string that includes the stream's "en" track.
        assertTrue(((String) player("getAudios")).contains("\"en\""));
        player("stop");
        waitFor(() -> !tv.skyPlayer.isPlaying);
    }

    @Test
    public void playerErrorsReachEveryPageOtherEventsPhoenixPagesLoadedOnce() throws Exception {
        ActivityController<TvActivity> controller = start((String) null);
        play("nightfall");
        // A successful start on this page sends no PlayingEvent to it.
        assertFalse(sent("PlayingEvent"));
        // A missing manifest makes the player fail. The error event and Player.onError() both
        // reach the page.
        player("start", HOST + "media/missing/manifest.mpd", "");
        waitFor(() -> sent("ErrorEvent") && PageLog.urls.contains("javascript:Player.onError();"));

        String phoenix = HOST + "phoenix/web/de";
        // The phoenix page is loaded exactly once. Once it is loaded, playing also sends
        // PlayingEvent.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("quanora-sky://link/url/" + Uri.encode(phoenix))));
        assertEquals(1, PageLog.urls.stream().filter(phoenix::equals).count());
        play("nightfall");
        waitFor(() -> sent("PlayingEvent"));
    }

    @Test
    public void leavingTheTvPortalPausesThePagePlayerAndComingBackResumesIt() throws Exception {
        ActivityController<TvActivity> controller = start((String) null);
        play("nightfall");
        // Leaving the portal pauses the page's player by script, and coming back plays it again.
        controller.pause().stop();
        assertTrue(PageLog.urls.contains("javascript:_player.pause();"));
        controller.restart().start().resume();
        assertTrue(PageLog.urls.contains("javascript:_player.play();"));

        // With live parameters set, coming back instead returns to live and re-enables the live
        // signal handling.
        player("setYouboraParams", "{\"IsLive\":true,\"IsLiveNoSeek\":false}");
        play("arena");
        controller.pause().stop().restart().start().resume();
        assertTrue(PageLog.urls.containsAll(List.of("javascript:_player.backTolive();", "javascript:_player.manageLiveSignal(true);")));
    }

    @Test
    public void theSkyBoxSportButtonUnloadsThePlayerAndOpensSport() throws Exception {
        // The box brand and model make the portal take its box-specific path for the sport link.
        box("Sky", "Sky TV Stick");
        ActivityController<TvActivity> controller = start((String) null);
        play("nightfall");
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("quanora-sky://link/home-sport")));
        shadowOf(Looper.getMainLooper()).idle();
        // The sport link stops the player before the sport page loads.
        assertFalse(player().isPlaying());
        assertEquals(HOST + "tv/sport/en", shadowOf(web).getLastLoadedUrl());

        // the box's home button: the main portal, and the environment stored with it
        controller.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("quanora-sky://home"))).resume();
        // The home link loads the main TV page and stores its environment.
        assertEquals(HOST + "tv/sky/en", shadowOf(web).getLastLoadedUrl());
        assertEquals(Environment.SKY, Utils.getEnvironment(tv));
    }

    @Test
    public void theLoaderPageKeepsItsColoursAndSizesAndAPageLinkToTheExternalAppStaysOnThePage() {
        start((String) null);
        // The loader page is handed over as base64 data. Decoding it shows the inline colour and
        // full-width styles and a complete document.
        ShadowWebView.LoadData loader = shadowOf((WebView) tv.findViewById(com.quanora.browser.R.id.webLoader)).getLastLoadData();
        assertEquals("base64", loader.encoding);
        String page = new String(Base64.decode(loader.data, Base64.DEFAULT));
        assertTrue(page, page.contains("background: #") && page.contains("width: 100%") && page.endsWith("</html>"));

        // A link in an outside app's scheme is consumed and opened through an intent, so the page
        // itself stays loaded.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "zattoo://channel/31"));
        assertEquals("zattoo://channel/31", shadowOf(tv).getNextStartedActivity().getDataString());
    }

    @Test
    public void remoteKeysReachThePage() throws Exception {
        start((String) null);
        // Two keys and one joystick hat move are each forwarded as a handleKeyCode call; the test
        // does not check their order.
        tv.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PROG_RED));
        tv.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        MotionEvent.PointerCoords hatLeft = new MotionEvent.PointerCoords();
        hatLeft.setAxisValue(MotionEvent.AXIS_HAT_X, -1f);
        Thread.sleep(310);
        tv.dispatchGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1,
                new MotionEvent.PointerProperties[]{new MotionEvent.PointerProperties()}, new MotionEvent.PointerCoords[]{hatLeft},
                0, 0, 1, 1, 0, 0, InputDevice.SOURCE_JOYSTICK, 0));
        assertTrue(PageLog.urls.containsAll(List.of("javascript: handleKeyCode(183);", "javascript: handleKeyCode(8);", "javascript: handleKeyCode(37);")));
        // Back is given to the page rather than closing the portal.
        assertFalse(tv.isFinishing());
    }

    @Test
    public void offlineTheTvPortalSaysSoAndOkCloses() {
        // With the network down at start, the portal shows its offline alert, and OK closes it.
        network(false);
        start((String) null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Ooops !", shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tv.isFinishing());
    }

    @Test
    public void theHollyScriptBridgeOnASkyBox() throws Exception {
        // Brand, model and serial make the process report a box of that make.
        box("Sky", "Sky TV Stick");
        ShadowBuild.setSerial("SKY0042");
        ComponentName platform = new ComponentName("com.tellato.sdmcplatformservice", "com.tellato.sdmcplatformservice.SDMCPlatformService");
        // The platform service's binder is registered for its component, so the app's bind to it
        // resolves in process.
        SecurityApi.Stub service = (SecurityApi.Stub) Robolectric.buildService(SDMCPlatformService.class).create().get()
                .onBind(new Intent().setComponent(platform));
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(platform, service);
        try {
            // Initialisation runs again so the device info is read with this box setup.
            RuntimeEnvironment.getApplication().onCreate(); // the process starts on the box
            start((String) null);
            assertEquals(true, script("isSkyDongle"));
            assertEquals(service.readDeviceMAC().trim(), script("getSkyDongleMacAddress"));
            assertEquals("SKY0042", script("getSkyDongleSN"));
        } finally {
            // The device-info singleton is reset so later tests do not see this box's identity.
            SkyDeviceInfo info = SkyDeviceInfo.getInstance();
            info.mIsInit = false;
            info.mac = info.sn = null;
        }
        CustomWebView portal = (CustomWebView) web;
        // The bridge takes strings. "true" sets the pop-up flag, and "4711" is stored as the
        // number 4711.
        script("hasSomethingToClose", "true");
        assertTrue(portal.getHasSomethingToClose());
        script("setEnvironment", "SkySport");
        assertEquals(Environment.SKY_SPORT, Utils.getEnvironment(tv));
        script("setCstId", "4711");
        assertEquals(4711, portal.getCstId());
    }

    @Test
    public void carrierBillingOnASwisscomBoxIsUnavailable() throws Exception {
        box("Swisscom", "TVBox");
        // HTTPS connections use the back end's socket factory, so the app's billing calls reach
        // its billing server.
        HttpsURLConnection.setDefaultSSLSocketFactory(backEnd.server.billingClientSocketFactory());
        // The extras give the billing endpoint and session. The server answers 403 for
        // availability, so no billing id is set.
        start(new Intent().putExtra("eleanorEndpoint", "localhost:" + BackEnd.BILLING_PORT).putExtra("sessionId", "session-1"));
        script("initSwisscomBilling");
        waitFor(() -> backEnd.server.billingLog.contains("403 /carrierbilling/availability/STT01"));
        assertNull(script("getSwisscomBillingId"));
    }
}
