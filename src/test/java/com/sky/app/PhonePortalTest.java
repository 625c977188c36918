/*
 * Runs MobileActivity under Robolectric against the local back end that BackEndRule starts once
 * for the class, and checks what each deep link, page link and dialog button makes the portal do.
 * Each test builds a portal through portal(...) and then reads its effects: the next started
 * intent, the latest alert dialog, the web view's last loaded URL and whether the activity is
 * finishing. outcome() joins these into one string so table-driven tests can compare rows.
 * Process-wide state outlives each test: the Properties singleton and static fields such as
 * D2GoManager.instance, appRaterLaunched and Batch.User.identifier. The hooks reset the network
 * flags, and tests that depend on a static field reset it by reflection.
 */
package com.sky.app;

import static com.bitmovin.player.exoplayer.PlayerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;

import com.batch.android.Batch;
import com.quanora.Utils.AppEnvironment;
import com.quanora.Utils.Environment;
import com.quanora.Utils.Properties;
import com.quanora.Utils.StreamUrl;
import com.quanora.Utils.UrlHelper;
import com.quanora.Utils.Utils;
import com.quanora.browser.R;
import com.quanora.browser.utility.CustomWebView;
import com.quanora.browser.utility.Util;
import com.quanora.services.http.SkyStreamObject;
import com.sky.app.activities.MobileActivity;
import com.sky.app.activities.TvActivity;
import com.sky.d2Go.utility.D2GoManager;
import com.sky.player.MobilePlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Timer;
import java.util.TimerTask;

import backend.BackEndRule;

/** The phone portal as Android starts it, against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PhonePortalTest {
    /**
     * WEB is the portal's web root on the local back end, and HOME is the start page the portal
     * loads, with the app version as a query. ELSEWHERE is on a host the portal does not serve, so
     * links to it show which links are dropped.
     */
    private static final String WEB = "http://localhost:18480/web/", HOME = WEB + "sky/en?version=4.5.8", FILMS = WEB + "sky/en/films",
            ELSEWHERE = "https://elsewhere.example/films";
    /**
     * As a class rule, one back end serves every test in the class, so data one test changes there
     * is seen by the ones after it.
     */
    @ClassRule
    public static final BackEndRule backEnd = new BackEndRule();
    /**
     * The Robolectric application; its shared preferences and settings carry across the activities
     * built within one test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The partner the process's first launch stored; off Wi-Fi. */
    @Before
    public void launchedBefore() {
        // commit() writes synchronously, so the partner code is in place before portal() creates
        // an activity that reads it.
        app.getSharedPreferences("app_config", 0).edit().putString("PartnerCode", "SKY").commit();
        // Off Wi-Fi is the starting case; the stream tests switch Wi-Fi on where the player should
        // start without the data-use question.
        Properties.getInstance().isWifi = false;
    }

    /** As a process starts, for the tests that follow. */
    @After
    public void noNetworkKnownYet() {
        // Properties is a process-wide singleton, so a test that switches these flags on would
        // otherwise leave them on for the next test.
        Properties.getInstance().isWifi = false;
        Properties.getInstance().hasInternetConnection = false;
    }

    private MobileActivity portal(String link) {
        return portal(link == null ? new Intent() : new Intent(Intent.ACTION_VIEW, Uri.parse("quanora-sky://" + link)));
    }

    private MobileActivity portal(Intent intent) {
        // setClass points any intent at MobileActivity. setup() drives create, start and resume,
        // so the link has already been handled when get() returns.
        return Robolectric.buildActivity(MobileActivity.class, intent.setClass(app, MobileActivity.class)).setup().get();
    }

    private static WebView web(Activity portal) {
        return portal.findViewById(R.id.myWebView);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so a second call gives the following
     * intent or null.
     */
    private static Intent next(Activity portal) {
        return shadowOf(portal).getNextStartedActivity();
    }

    /**
     * This is null when no dialog has been built since the last ShadowAlertDialog.reset(), which
     * is why the loops reset before each case.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Some links are answered on another thread after a back-end call. The wait only peeks, so the
     * intent is still queued for next() to take.
     */
    private static Intent started(Activity portal) throws InterruptedException {
        waitFor(() -> shadowOf(portal).peekNextStartedActivity() != null);
        return next(portal);
    }

    /**
     * Idling the main looper runs the work the button's handler posted before the caller asserts.
     */
    private static void click(int button) {
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String outcome(MobileActivity portal) {
        Intent next = next(portal);
        String url = shadowOf(web(portal)).getLastLoadedUrl();
        return (next == null ? "" : next.getComponent() == null ? next.getAction() + " " + next.getDataString()
                : next.getComponent().getClassName().replaceAll(".*\\.", "") + " " + next.getExtras())
                + (portal.isFinishing() ? " finishing" : "")
                + (dialog() == null ? "" : " dialog " + shadowOf(dialog()).getMessage())
                + (url == null ? "" : " loads " + url);
    }

    @Test
    public void eachDeepLinkTokenGivesItsResult() {
        // These are prefixes of the expected results. The home rows complete the URL_CALLED value
        // and close the bundle with "}]".
        String downloads = "MainActivity Bundle[{Language=en}]", home = "MobileActivity Bundle[{URL_CALLED=";
        String[][] table = {
                {"view/download", downloads},
                {"library/x", downloads},
                {"home/x", home + HOME + "}]"},
                {"link/home-sport", home + WEB + "sport/en?version=4.5.8}]"},
                {"link/url/" + Uri.encode(FILMS), home + FILMS + "}]"},
                {"link/contact/1", home + WEB + "sky/en/kontakt?review=1}]"},
                {"reset/SHOW/" + Uri.encode(FILMS), home + FILMS + ", RESET_START_URL=" + WEB + "show/en?version=4.5.8}]"},
                {"share/x", "android.intent.action.CHOOSER null"},
                {"download/0/1201", " loads javascript:VueMain.DTGOManager.deleteMovie(1201);"},
                {"app-rating/x", ""},
                {"open-play-store/x", "android.intent.action.VIEW market://details?id=quanora.sky.sport finishing"},
                {"exit/x", " finishing"},
                {"phoenix/x", " dialog This feature needs a newer version of the app."},
                // a page off the portal's hosts is not opened; a download link without a title id is ignored
                {"link/url/" + Uri.encode(ELSEWHERE), ""},
                {"reset/SHOW/" + Uri.encode(ELSEWHERE), ""},
                {"download/movie-nightfall", ""},
                {"download/movie-nightfall/x", ""},
                {"switch-app-env/staging/SkySport", home + "http://localhost:18480/staging/web/sport/en?version=4.5.8}]"},
                {"change-culture/fr", home + "http://localhost:18480/staging/web/sport/fr?version=4.5.8}]"},
        };
        // Each row builds a fresh portal, and the token is the assertion message, so a failure
        // names the link. The rows run in order: change-culture/fr expects the staging sport
        // address because the switch-app-env row before it stored that environment.
        for (String[] row : table) {
            ShadowAlertDialog.reset();
            assertEquals(row[0], row[1], outcome(portal(row[0])));
        }
        // The environment, app environment and language stored by the last two rows persist after
        // their activities.
        assertEquals(Environment.SKY_SPORT, Utils.getEnvironment(app));
        assertEquals(AppEnvironment.STAGING, UrlHelper.getAppEnvironment(app));
        assertEquals("fr", Util.getApplicationLanguage(app));
        // the in-app review flow of the store service completes and shows nothing
        assertTrue(ShadowLog.getLogsForTag("myLog").stream().anyMatch(log -> log.msg.equals("review complete")));
    }

    @Test
    public void streamLinksOpenThePlayerScreenOrShowTheBackEndsAnswer() throws Exception {
        // Wi-Fi on, so the player starts at once instead of asking about mobile data.
        Properties.getInstance().isWifi = true;
        String manifest = "http://localhost:18480/media/nightfall/manifest.mpd", licence = "http://localhost:18480/license/widevine/nightfall";
        // Both URLs are Uri.encode'd, so their slashes stay inside one path segment of the link.
        MobileActivity portal = portal("player-url/" + Uri.encode(manifest) + "/" + Uri.encode(licence) + "/1");
        // The player intent carries a SkyStreamObject; its main stream holds both URLs taken from
        // the link.
        StreamUrl main = ((SkyStreamObject) next(portal).getSerializableExtra("StreamObject")).getMainStream();
        assertEquals(manifest + " " + licence, main.url + " " + main.licenseUrl);

        // a sport stream: the player opens and the portal closes
        MobileActivity sport = portal("player-channel/31");
        // The portal closes only after the back end has answered and the player has been started,
        // so the test waits for it.
        waitFor(sport::isFinishing);
        assertEquals(MobilePlayerActivity.class.getName(), next(sport).getComponent().getClassName());

        // The highlights token is resolved through the back end to the title's manifest, which the
        // started intent carries as its data.
        assertEquals(manifest, started(portal("player-highlights/movie-nightfall")).getDataString());

        // For an unknown title the back end's error code is shown in a dialog, and the page is
        // told that its player stopped.
        MobileActivity unknown = portal("player/no-such-title");
        waitFor(() -> dialog() != null);
        assertEquals("The service answered with an error (TOKEN_NOT_FOUND).", shadowOf(dialog()).getMessage());
        assertEquals("javascript:Player.playerHasStopped();", shadowOf(web(unknown)).getLastLoadedUrl());
    }

    @Test
    public void offWifiThePlayerWaitsForTheUsersAnswerUnlessTrailerOrNotToBeAskedAgain() throws Exception {
        // A trailer starts off Wi-Fi without asking.
        started(portal("player/trailer-nightfall"));
        assertNull(dialog());

        MobileActivity asked = portal("player/movie-nightfall");
        waitFor(() -> dialog() != null);
        ((CheckBox) dialog().findViewById(R.id.skip)).setChecked(true);
        // With "skip" ticked, declining starts nothing but stores the choice. The next link for
        // the same title then starts with no dialog.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertNull(next(asked));

        // Cleared so the assertion below cannot see the dialog from the declined link.
        ShadowAlertDialog.reset();
        started(portal("player/movie-nightfall"));
        assertNull(dialog());
    }

    @Test
    public void aDownloadLinkHandsTheTitleToTheDownloadManagerOnceTheUserAgrees() throws Exception {
        // Clears the manager's static singleton field, so no state from an earlier test in the
        // process carries into this check.
        Field instance = D2GoManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        portal("download/movie-nightfall/1201");
        waitFor(() -> dialog() != null);
        // Agreeing hands the title id from the link to the manager, and its metadata lookup by
        // 1201 proves it.
        click(DialogInterface.BUTTON_POSITIVE);
        assertNotNull(D2GoManager.getInstance(app).GetMetadata(1201));

        ShadowAlertDialog.reset();
        // A trailer's download link is refused with a message instead of the question.
        portal("download/trailer-nightfall/1202");
        waitFor(() -> dialog() != null);
        assertEquals("This title cannot be downloaded.", shadowOf(dialog()).getMessage());
    }

    @Test
    public void linksHandedBackByTheDownloadsScreenOrSentToTheRunningPortalAreFollowed() {
        // The running portal gets the link through newIntent, the path taken when the activity is
        // already open.
        ActivityController<MobileActivity> running = Robolectric.buildActivity(MobileActivity.class, new Intent(app, MobileActivity.class)).setup();
        running.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("quanora-sky://view/download")));
        Intent downloads = next(running.get());
        assertEquals("com.sky.d2Go.MainActivity", downloads.getComponent().getClassName());

        // This simulates the downloads screen returning OK with a "deeplink" extra. The portal
        // follows that link as it would a new one and opens a portal for the films page.
        shadowOf(running.get()).receiveResult(downloads, Activity.RESULT_OK,
                new Intent().putExtra("deeplink", "quanora-sky://link/url/" + Uri.encode(FILMS)));
        assertEquals(FILMS, next(running.get()).getStringExtra("URL_CALLED"));
    }

    @Test
    public void thePagesLinksFollowThePortalsRules() {
        MobileActivity portal = portal((String) null);
        WebView web = web(portal);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The home URL is consumed (true) without starting another screen.
        assertTrue(client.shouldOverrideUrlLoading(web, HOME));
        assertNull(next(portal));
        // A store address goes to an outside viewer with its data unchanged.
        client.shouldOverrideUrlLoading(web, "https://play.google.com/store/apps/details?id=sky.ch");
        assertEquals("https://play.google.com/store/apps/details?id=sky.ch", next(portal).getDataString());
        // A mailto link becomes a chooser whose wrapped intent carries the address without the
        // subject query.
        client.shouldOverrideUrlLoading(web, "mailto:help@sky.ch?subject=Hi");
        assertEquals("help@sky.ch", ((Intent) next(portal).getParcelableExtra(Intent.EXTRA_INTENT)).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // Without CALL_PHONE the first tel link asks for the permission. After the grant, the same
        // link opens the dialer with the number unchanged.
        client.shouldOverrideUrlLoading(web, "tel:0441234567");
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next(portal).getAction());
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        client.shouldOverrideUrlLoading(web, "tel:0441234567");
        Intent dial = next(portal);
        assertEquals(Intent.ACTION_DIAL + " tel:0441234567", dial.getAction() + " " + dial.getDataString());
        // A share link offers the current page's address as text in a chooser.
        client.shouldOverrideUrlLoading(web, "quanora-sky://share/1");
        assertEquals(HOME, ((Intent) next(portal).getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // any other link opens a new portal screen, which loads it with this page as referrer
        assertTrue(client.shouldOverrideUrlLoading(web, FILMS));
        // The new screen is built from the very intent the client queued.
        ShadowWebView opened = shadowOf(web(portal(next(portal))));
        assertEquals(FILMS, opened.getLastLoadedUrl());
        assertEquals(HOME, opened.getLastAdditionalHttpHeaders().get("Referer"));

        // On the sign-in step, links are not taken over (false), so the web view loads them in
        // place.
        web.loadUrl(WEB + "sky/en/Authenticate?step=1");
        assertFalse(client.shouldOverrideUrlLoading(web, FILMS));
    }

    @Test
    public void aPagesFileInputOffersTheCameraWithAFileForThePhoto() {
        // Storage is granted and exactly one camera app is registered, so the chooser offers one
        // capture intent.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        MobileActivity portal = portal((String) null);
        WebView web = web(portal);
        // True means the portal took the request; the callback ignores whatever files come back.
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, files -> { }, null));
        Parcelable[] offered = next(portal).getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals(1, offered.length);
        Uri photo = ((Intent) offered[0]).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The part of the photo's name from "img_" on differs per run and is cut off. What remains
        // is the provider authority and the pictures path.
        assertEquals("content://quanora.sky.sport.fileprovider/pictures/", photo.toString().replaceAll("img_.*", ""));
    }

    @Test
    public void aClosedPortalStopsWatchingThePageAndTheDownloadsAreRefreshedByOneTimer() throws Exception {
        // The controller is kept to drive the portal through destroy.
        ActivityController<MobileActivity> controller = Robolectric.buildActivity(MobileActivity.class, new Intent(app, MobileActivity.class)).setup();
        CustomWebView web = (CustomWebView) web(controller.get());
        View refresh = controller.get().findViewById(R.id.activity_main_swipe_refresh_layout);
        // After destroy, the main looper is drained, so only work still scheduled independently of
        // the activity could run.
        controller.pause().stop().destroy();
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        // The wait exceeds a second so any periodic check can fire. Swipe-refresh staying enabled
        // shows the destroyed portal no longer reacts to the page's pop-up flag.
        web.setHasSomethingToClose(true);
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(refresh.isEnabled());

        // A second start replaces the timer. The first one has been cancelled, so scheduling on it
        // throws. The second is cancelled by hand so its thread stops.
        web.startRefreshingDTGO();
        Timer first = ReflectionHelpers.getField(web, "timerD2GoCheck");
        web.startRefreshingDTGO();
        ((Timer) ReflectionHelpers.getField(web, "timerD2GoCheck")).cancel();
        assertThrows(IllegalStateException.class, () -> first.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 1));
    }

    @Test
    public void thePortalLoadsTheHomeOfTheStoredBrandAndEnvironmentWithTheAppsUserAgent() {
        // A fixed ANDROID_ID makes the user agent's suffix predictable; the id appears in it
        // twice.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        // Each case is brand, app environment and expected start page. HOLLYSTAR on PROD loads the
        // same home as SKY.
        String[][] cases = {{"SKY", "PROD", HOME}, {"SKY_SPORT", "STAGING", "http://localhost:18480/staging/web/sport/en?version=4.5.8"}, {"HOLLYSTAR", "PROD", HOME}};
        for (String[] c : cases) {
            Utils.setEnvironment(app, Environment.valueOf(c[0]));
            UrlHelper.setAppEnvironment(app, AppEnvironment.valueOf(c[1]));
            WebView web = web(portal((String) null));
            assertEquals(c[2], shadowOf(web).getLastLoadedUrl());
            // The full user agent is the failure message. The suffix holds the app version, the
            // id, Robolectric's device strings, the UHD flag and the SDK level.
            assertTrue(web.getSettings().getUserAgentString(), web.getSettings().getUserAgentString()
                    .endsWith(" Safari/534.30/SkyApp/Android/4.5.8/a1b2/Robolectric/Robolectric/isUHD=false/a1b2/" + Build.VERSION.SDK_INT));
        }
    }

    @Test
    public void theRatingDialogAtTheThirdLaunchLeadsToTheStoreOrTheContactPage() throws Exception {
        // The rater's "already launched" flag is static, so it is reset before each round to let
        // the dialog appear again.
        Field launched = MobileActivity.class.getDeclaredField("appRaterLaunched");
        launched.setAccessible(true);
        Object[][] buttons = {{DialogInterface.BUTTON_POSITIVE, "market://details?id=quanora.sky.sport"},
                {DialogInterface.BUTTON_NEUTRAL, "quanora-sky://link/contact/2"}, {DialogInterface.BUTTON_NEGATIVE, "quanora-sky://link/contact/1"}};
        for (Object[] button : buttons) {
            // clear() drops any earlier answer. A stored count of 2 and a first launch six days
            // ago make this the third launch, when the dialog is due.
            app.getSharedPreferences("apprater", 0).edit().clear().putLong("launch_count_rating", 2)
                    .putLong("date_firstlaunch", System.currentTimeMillis() - Duration.ofDays(6).toMillis()).commit();
            launched.set(null, false);
            MobileActivity portal = portal((String) null);
            // Positive leads to the store, neutral to contact page 2, and negative to contact page
            // 1.
            click((Integer) button[0]);
            assertEquals(button[1], next(portal).getDataString());
        }
        // answered: not asked again
        ShadowAlertDialog.reset();
        // After an answer has been stored, a fresh launch shows no dialog.
        launched.set(null, false);
        portal((String) null);
        assertNull(dialog());
    }

    @Test
    public void facebookConnectOpensTheSignInScreenAndACancelGoesHome() {
        // A cancelled sign-in result sends the portal back to the home page.
        MobileActivity portal = portal("facebook-connect/Login");
        Intent signIn = next(portal);
        assertEquals("com.facebook.FacebookActivity", signIn.getComponent().getClassName());
        shadowOf(portal).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        assertEquals(HOME, next(portal).getStringExtra("URL_CALLED"));
    }

    @Test
    public void theCustomerIdFromThePageIsGivenToThePushServiceOnce() throws Exception {
        // Clears the push library's static identifier, so only a value set in this test is seen.
        Field identifier = Batch.User.class.getDeclaredField("identifier");
        identifier.setAccessible(true);
        identifier.set(null, null);
        MobileActivity portal = portal((String) null);
        ((CustomWebView) web(portal)).setCstId("4711");
        // Idling ten seconds of main-looper time runs the delayed hand-over of the id.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("4711", identifier.get(null));

        // After clearing, a later page action that starts the player does not set the id again, so
        // it is sent once per portal.
        identifier.set(null, null);
        Properties.getInstance().isWifi = true;
        shadowOf(web(portal)).getWebViewClient().shouldOverrideUrlLoading(web(portal), "quanora-sky://player-highlights/movie-nightfall");
        started(portal);
        assertNull(identifier.get(null));
    }

    @Test
    public void backReturnsToTheResetStartThenLetsThePageCloseItsPopUpThenAsksBeforeLeaving() {
        // The films page is opened with the home page as its reset start.
        MobileActivity portal = portal(new Intent().putExtra("URL_CALLED", FILMS).putExtra("RESET_START_URL", HOME));
        ShadowWebView web = shadowOf(web(portal));
        // The first back press loads the reset start instead of asking the page.
        portal.onBackPressed();
        assertEquals(HOME, web.getLastLoadedUrl());

        // From then on, back asks the page whether it closed a pop-up. "true" ends the press
        // quietly, the first "false" shows the exit hint, and a second "false" closes the portal.
        portal.onBackPressed();
        assertEquals("InApp.tryToClose()", web.getLastEvaluatedJavascript());
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("true");
        assertNull(ShadowToast.getTextOfLatestToast());
        portal.onBackPressed();
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("false");
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(portal.isFinishing());
        portal.onBackPressed();
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("false");
        assertTrue(portal.isFinishing());
    }

    @Test
    public void aTrailerLinkOnTheTvPlaysItsOwnAddressOrOneOnTheTrailerServer() {
        // TV mode with internet, because TvActivity needs a connection before it handles the link.
        shadowOf((UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        Properties.getInstance().hasInternetConnection = true;
        // An absolute trailer address is played as given, while a relative path is resolved under
        // the back end's media root.
        String[][] cases = {{"https://localhost/trailers/t.mp4", "https://localhost/trailers/t.mp4"}, {"nightfall/t.mp4", "http://localhost:18480/media/nightfall/t.mp4"}};
        for (String[] c : cases) {
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("quanora-sky://player/" + Uri.encode(c[0]))).setClass(app, TvActivity.class);
            assertEquals(c[1], next(Robolectric.buildActivity(TvActivity.class, link).setup().get()).getDataString());
        }
    }
}
