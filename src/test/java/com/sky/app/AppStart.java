/*
 * Walks through the app one screen after another. It picks the first intent from system
 * properties, then repeatedly resolves it to an activity, builds it, lets queued work settle,
 * prints and draws the screen, may press a dialog button, and follows the next activity that was
 * started. The walk ends after ten screens, when nothing is started, or when an intent resolves
 * outside the app's package. The back end is stopped in finally. print walks the view tree depth
 * first, and for a web view it fetches the loaded page over HTTP and prints its title and text.
 */
package com.sky.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.sky.app.activities.MobileActivity;
import com.sky.app.activities.TvActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackEnd;

/**
 * The app's start on this host (README, "Start"): the back-end stand-in, then the manifest's launcher
 * (-Dapp.tv=true for a TV) or a deep link (-Dapp.uri=quanora-sky://...), following each activity that is
 * started (-Dapp.answer=Yes presses the dialog button of that text); each screen's visible text is printed and drawn to target/screens/n-Activity.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        // Started before any activity is built, and stopped in the finally block even if a screen
        // throws.
        BackEnd backEnd = BackEnd.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            boolean tv = Boolean.getBoolean("app.tv");
            if (tv) {
                // The qualifiers give TV-sized landscape resources, and the UiModeManager shadow
                // makes runtime mode checks report a TV as well.
                RuntimeEnvironment.setQualifiers("+w960dp-h540dp-land-television");
                shadowOf((UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
            }
            String uri = System.getProperty("app.uri", "");
            // A deep link goes straight to the portal for the chosen form factor; otherwise the
            // manifest's leanback or normal launcher intent is used, and if there is none it is
            // null and the loop never runs.
            Intent next = !uri.isEmpty()
                    ? new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setClass(app, tv ? TvActivity.class : MobileActivity.class)
                    : tv ? app.getPackageManager().getLeanbackLaunchIntentForPackage(app.getPackageName())
                    : app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            File screens = new File("target/screens");
            screens.mkdirs();
            // Old screenshots are deleted so the folder shows only this run.
            for (File old : screens.listFiles()) {
                old.delete();
            }
            // At most ten screens, so a chain of activities that keep starting one another still
            // ends.
            for (int n = 1; next != null && n <= 10; n++) {
                ComponentName component = next.resolveActivity(app.getPackageManager());
                // An intent that resolves to nothing, or to another package, ends the walk instead
                // of being built.
                if (component == null || !component.getPackageName().equals(app.getPackageName())) {
                    System.out.println("== leaves the app: " + next);
                    break;
                }
                // The class name comes from manifest resolution and is loaded by reflection; the
                // unchecked cast here is what the annotation on the method suppresses.
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
                // Clears dialogs recorded for earlier screens, so only this activity's dialogs are
                // drawn and searched for the answer.
                ShadowDialog.reset();
                Activity activity = Robolectric.buildActivity(type, next).setup().get();
                settle();
                System.out.println("== " + n + " " + type.getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
                View root = activity.getWindow().getDecorView();
                print(root);
                // A view that has not been laid out reports a width or height of 0, and
                // createBitmap rejects 0, so each side is at least 1.
                Bitmap shot = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(shot);
                root.draw(canvas);
                Button answer = null;
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    if (dialog.isShowing()) {
                        View window = dialog.getWindow().getDecorView();
                        System.out.println("-- dialog");
                        print(window);
                        canvas.save();
                        // Centres the dialog over the screen; for example, a 1080-wide shot and a
                        // 600-wide dialog give a shift of (1080 - 600) / 2 = 240 pixels.
                        canvas.translate((shot.getWidth() - window.getWidth()) / 2f, (shot.getHeight() - window.getHeight()) / 2f);
                        window.draw(canvas);
                        canvas.restore();
                        // All three AlertDialog buttons are checked. If several match app.answer
                        // the last one wins, and if the property is unset nothing matches, because
                        // equals(null) is false.
                        for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
                            Button button = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which) : null;
                            if (button != null && button.getText().toString().equals(System.getProperty("app.answer"))) {
                                answer = button;
                            }
                        }
                    }
                }
                // The number n at the start of the name keeps the files in screen order; the image
                // also includes any dialog drawn onto the canvas above.
                try (FileOutputStream out = new FileOutputStream(new File(screens, n + "-" + type.getSimpleName() + ".png"))) {
                    shot.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                // The click happens after the screenshot is saved, so the image shows the dialog
                // before it was answered.
                if (answer != null) {
                    System.out.println("-- answered " + answer.getText());
                    answer.performClick();
                    settle();
                }
                // Returns null when nothing was started, which ends the loop.
                next = shadowOf(app).getNextStartedActivity();
            }
        } finally {
            backEnd.stop();
        }
    }

    /**
     * Runs thirty rounds of 100 ms of virtual looper time plus 20 ms of real sleep, which is 3 s
     * virtual and about 0.6 s real, so both delayed posts and work on other threads get time to
     * finish.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private static void print(View view) throws Exception {
        // Returning here also skips every child of a view that is not VISIBLE.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView) {
            String url = shadowOf((WebView) view).getLastLoadedUrl();
            System.out.println("[web] " + url);
            if (url != null && url.startsWith("http")) {
                HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
                // Sends the web view's own user agent, so the server answers as it would answer
                // the app's web view.
                page.setRequestProperty("User-Agent", ((WebView) view).getSettings().getUserAgentString());
                // For status 400 and above getInputStream throws, so error pages are read from the
                // error stream instead.
                try (InputStream in = page.getResponseCode() < 400 ? page.getInputStream() : page.getErrorStream()) {
                    String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    Matcher title = Pattern.compile("<title>(.*?)</title>").matcher(html);
                    // The first replacement removes the whole head and every other tag, and the
                    // second collapses whitespace, leaving one line of visible text.
                    System.out.println("[page " + page.getResponseCode() + "] " + (title.find() ? title.group(1) : "")
                            + ": " + html.replaceAll("(?s)<head>.*</head>|<[^>]*>", " ").replaceAll("\\s+", " ").trim());
                }
            }
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        // Children are printed after their parent, in child order, which gives depth-first output.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
