/*
 * Drives the app's entry activities under Robolectric, with BackEndRule as a class rule.
 * startedFromSplash builds the splash screen, advances the main looper by two seconds so that its
 * posted work runs, and returns the class of the activity the splash started. The UI mode set
 * before that decides between the phone portal and the TV portal. The deep-link test answers the
 * dialog and checks the stream handed to the player, and the TV test checks the web view's loaded
 * URL and how it handles a later intent.
 */
package com.sky.app;

import static com.bitmovin.player.exoplayer.PlayerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.quanora.services.http.SkyStreamObject;
import com.sky.app.activities.MobileActivity;
import com.sky.app.activities.SplashScreenActivity;
import com.sky.app.activities.TvActivity;
import com.sky.player.MobilePlayerActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import backend.BackEndRule;

@RunWith(RobolectricTestRunner.class)
public class AppShellTest {
    /**
     * A JUnit class rule is set up once before the first test and torn down after the last.
     */
    @ClassRule
    public static final BackEndRule backEnd = new BackEndRule();

    private static String startedFromSplash() {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Advances virtual time on the main looper so that work the splash posted with a delay
        // runs before the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());
        // getNextStartedActivity removes the intent it returns, so each started activity can be
        // read only once.
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void splashOpensThePhonePortal() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof SkyApplication);
        assertEquals(MobileActivity.class.getName(), startedFromSplash());
    }

    @Test
    public void splashOpensTheTvPortalOnATv() {
        UiModeManager uiMode = (UiModeManager) RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE);
        // The TV mode is set before the splash is built, because the splash picks the portal when
        // it starts.
        shadowOf(uiMode).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        assertEquals(TvActivity.class.getName(), startedFromSplash());
    }

    @Test
    public void playerDeepLinkOpensThePlayerScreenWithTheStreamFromTheBackEnd() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("quanora-sky://player/movie-nightfall"))
                .setClass(RuntimeEnvironment.getApplication(), MobileActivity.class);
        MobileActivity portal = Robolectric.buildActivity(MobileActivity.class, link).setup().get();

        // off Wi-Fi the user is asked first
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the click, including the start of the player activity.
        shadowOf(Looper.getMainLooper()).idle();

        Intent player = shadowOf(portal).getNextStartedActivity();
        assertEquals(MobilePlayerActivity.class.getName(), player.getComponent().getClassName());
        // The stream reaches the player as a Serializable extra under StreamObject, so
        // SkyStreamObject has to stay Serializable.
        SkyStreamObject stream = (SkyStreamObject) player.getSerializableExtra("StreamObject");
        assertEquals("SUCCESS", stream.returnCode);
    }

    @Test
    public void tvPortalLoadsTheTvWebAppAndTakesDeepLinksAsNewIntents() {
        UiModeManager uiMode = (UiModeManager) RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE);
        shadowOf(uiMode).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        ActivityController<TvActivity> tv = Robolectric.buildActivity(TvActivity.class).setup();
        WebView web = tv.get().findViewById(com.sky.browser.R.id.myTvWebView);
        // The loaded URL is also the failure message, so a failed assertion shows what was loaded.
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith("http://localhost:18480/tv/sky/"));
        assertNull("no offline dialog while the device has a network", ShadowAlertDialog.getLatestAlertDialog());

        // The target URL is encoded as a single path segment after link/url/; the activity decodes
        // it and loads it into the web view it already has.
        tv.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("quanora-sky://link/url/" + Uri.encode("http://localhost:18480/tv/sky/de/films"))));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://localhost:18480/tv/sky/de/films", shadowOf(web).getLastLoadedUrl());
    }
}
