package com.bitmovin.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.bitmovin.player.api.event.listener.OnPictureInPictureAvailabilityChangedListener;
import com.bitmovin.player.api.event.listener.OnPictureInPictureEnterListener;
import com.bitmovin.player.config.PlayerConfiguration;
import com.bitmovin.player.config.StyleConfiguration;
import com.bitmovin.player.ui.CustomMessageHandler;
import com.bitmovin.player.ui.DefaultPictureInPictureHandler;
import com.bitmovin.player.ui.PlayerUIJavaScriptInterface;
import com.bitmovin.player.ui.ScalingMode;
import com.bitmovin.player.ui.event.data.ScalingModeChangedEvent;
import com.bitmovin.player.ui.event.listener.OnScalingModeChangedListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BitmovinPlayerViewTest {
    private static final String UI_CSS = "file:///android_asset/bitmovinplayer-ui.min.css";
    private static final String UI_JS = "file:///android_asset/bitmovinplayer-ui.min.js";

    private Activity activity;
    private BitmovinPlayerView view;

    /** As MobilePlayerActivity does: a configuration with the UI's style sheet and script, then the view from it. */
    @Before
    public void createViewAsTheAppDoes() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        activity = controller.get();
        PlayerConfiguration configuration = new PlayerConfiguration();
        StyleConfiguration style = new StyleConfiguration();
        style.setPlayerUiCss(UI_CSS);
        style.setPlayerUiJs(UI_JS);
        configuration.setStyleConfiguration(style);
        view = new BitmovinPlayerView(activity, configuration);
        activity.setContentView(view);
        controller.start().resume().visible();
    }

    private WebView webView() {
        return (WebView) view.getChildAt(view.getChildCount() - 1);
    }

    /** The web UI's state, which the page would otherwise see (Robolectric's WebView has no handler, so no script runs). */
    private Object ui(String member) throws Exception {
        Field field = BitmovinPlayerView.class.getDeclaredField("playerUi");
        field.setAccessible(true);
        Object ui = field.get(view);
        if (member.startsWith("get")) {
            return ui.getClass().getMethod(member).invoke(ui);
        }
        Field state = ui.getClass().getDeclaredField(member);
        state.setAccessible(true);
        return state.get(ui);
    }

    @Test
    public void webUiLoadsThePageWithTheStyleAndReportsBackThroughTheBridge() throws Exception {
        assertTrue(view.findViewById(R.id.bmp_content_frame) != null);
        assertTrue(view.findViewById(R.id.poster_image) != null);
        assertTrue(view.isUiVisible());

        ShadowWebView page = shadowOf(webView());
        Uri url = Uri.parse(page.getLastLoadedUrl());
        assertEquals("/android_asset/player-ui.html", url.getPath());
        assertEquals(UI_CSS, url.getQueryParameter("uicss"));
        assertEquals(UI_JS, url.getQueryParameter("uijs"));
        assertEquals("", url.getQueryParameter("supplementaluicss"));
        try (InputStream asset = activity.getAssets().open("player-ui.html")) {
            assertTrue(asset.read() > 0);
        }

        // Until the page reports ready, view events wait in the queue; then they go out.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
        view.setPictureInPictureHandler(new DefaultPictureInPictureHandler(activity, view.getPlayer()));
        assertEquals(1, ((List<?>) ui("eventQueue")).size());

        PlayerUIJavaScriptInterface bridge = (PlayerUIJavaScriptInterface) page.getJavascriptInterface("Android");
        bridge.uiReady();
        bridge.setUiSizes(40, 60);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue((Boolean) ui("uiReady"));
        assertTrue(((List<?>) ui("eventQueue")).isEmpty());
        float density = activity.getResources().getDisplayMetrics().density;
        assertEquals(webView().getTop() + 40 * density, (Double) ui("getUiHeadEndPosition"), 0.001);
        assertEquals(webView().getTop() + webView().getHeight() - 60 * density, (Double) ui("getUiBottomStartPosition"), 0.001);

        // A disposed bridge (the page reloading for another player) no longer reaches the view.
        view.setPlayer(new BitmovinPlayer(activity));
        assertFalse("the new page is not ready yet", (Boolean) ui("uiReady"));
        bridge.setUiSizes(0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(webView().getTop() + 40 * density, (Double) ui("getUiHeadEndPosition"), 0.001);
        assertTrue(page.getJavascriptInterface("Android") != bridge);
    }

    @Test
    public void appMessagesReachThePageAndTheAppObjectIsExposedToIt() throws Exception {
        Object appObject = new Object();
        CustomMessageHandler handler = new CustomMessageHandler(appObject);
        view.setCustomMessageHandler(handler);
        ShadowWebView page = shadowOf(webView());
        assertSame(appObject, page.getJavascriptInterface("BMPCustomMessageHandler"));

        handler.sendMessage("toggleLoader", "it's shown");
        shadowOf(Looper.getMainLooper()).idle();
        String call = page.getLastEvaluatedJavascript();
        String prefix = "fireEvent('onCustomMessage', '";
        assertTrue(call, call.startsWith(prefix) && call.endsWith("');"));
        String json = URLDecoder.decode(call.substring(prefix.length(), call.length() - 3), "UTF-8");
        assertEquals("{\"message\":\"toggleLoader\",\"data\":\"it\\u0027s shown\"}", json);

        view.setCustomMessageHandler(null);
        assertNull(page.getJavascriptInterface("BMPCustomMessageHandler"));
    }

    @Test
    public void posterImageIsShownFromItsUrl() throws Exception {
        File file = File.createTempFile("poster", ".png");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageView poster = view.findViewById(R.id.poster_image);

        view.setPosterImage("file://" + file.getAbsolutePath(), false);
        for (int i = 0; i < 100 && poster.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(4, ((BitmapDrawable) poster.getDrawable()).getBitmap().getWidth());
        assertEquals(View.VISIBLE, poster.getVisibility());
    }

    @Test
    public void scalingModeChangeIsAnnouncedWithBothModes() {
        List<ScalingModeChangedEvent> events = new ArrayList<>();
        view.addEventListener((OnScalingModeChangedListener) events::add);

        view.setScalingMode(ScalingMode.Zoom);
        view.setScalingMode(ScalingMode.Stretch);

        assertEquals(ScalingMode.Stretch, view.getScalingMode());
        assertEquals(2, events.size());
        assertEquals(new ScalingModeChangedEvent(ScalingMode.Fit, ScalingMode.Zoom), events.get(0));
        assertEquals(new ScalingModeChangedEvent(ScalingMode.Zoom, ScalingMode.Stretch), events.get(1));
    }

    @Test
    public void pictureInPictureIsAvailableOnlyThroughAHandlerTheDeviceSupports() {
        List<Boolean> availability = new ArrayList<>();
        List<Object> entered = new ArrayList<>();
        view.addEventListener((OnPictureInPictureAvailabilityChangedListener) e -> availability.add(e.isPictureInPictureAvailable()));
        view.addEventListener((OnPictureInPictureEnterListener) entered::add);
        assertFalse(view.isPictureInPictureAvailable());

        // Without the system feature the handler offers nothing, so nothing changes.
        view.setPictureInPictureHandler(new DefaultPictureInPictureHandler(activity, view.getPlayer()));
        view.enterPictureInPicture();
        assertFalse(view.isPictureInPictureAvailable());
        view.setPictureInPictureHandler(null);
        assertTrue(entered.isEmpty() && availability.isEmpty());

        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
        view.setPictureInPictureHandler(new DefaultPictureInPictureHandler(activity, view.getPlayer()));
        assertTrue(view.isPictureInPictureAvailable());
        view.enterPictureInPicture();
        assertEquals(1, entered.size());

        view.setPictureInPictureHandler(null);
        assertFalse(view.isPictureInPictureAvailable());
        assertEquals(List.of(true, false), availability);
    }
}
