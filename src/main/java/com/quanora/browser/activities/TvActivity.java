/*
 * Runs the TV variant of the main browser screen: it adds TV-specific WebView settings and a
 * client that routes deep links and one external scheme away from the WebView, loads the localized
 * portal URL, and turns remote and gamepad input into calls to the page's handleKeyCode JavaScript
 * function. initWebView must run before any motion event arrives, since it sets the timestamp that
 * throttles pad input, and goToUrl falls back to it when no WebView exists yet. The back key goes
 * to the page as key code 8 and reaches the two-press exit confirmation only when the device is
 * offline.
 */
package com.quanora.browser.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.quanora.Utils.Environment;
import com.quanora.Utils.Utils;
import com.quanora.browser.R;
import com.quanora.browser.interfaces.OnNoDeepLinkListener;
import com.quanora.browser.utility.CustomWebLoader;
import com.quanora.browser.utility.TvControllerHelper;
import com.quanora.browser.utility.Util;

import java.util.Date;

public class TvActivity extends MainActivity {

    /**
     * Set by the first back press and cleared by a delayed task 2000 ms later; a second press
     * while it is true exits.
     */
    private boolean doubleBackToExitPressedOnce = false;
    /**
     * Time of the last pad direction forwarded to the page; set in initWebView and read without a
     * null check in dispatchGenericMotionEvent.
     */
    private Date lastTimePad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing or empty URL_CALLED extra leaves the current page as it is.
        if (getIntent().hasExtra("URL_CALLED") && !getIntent().getStringExtra("URL_CALLED").equals("")) {
            webView.loadUrl(getIntent().getStringExtra("URL_CALLED"));
        }
    }

    @Override
    protected void formatAndLoadWebview() {
        // urlPortal is a format pattern whose placeholder is filled with the site language from
        // Util.
        urlFormated = String.format(urlPortal, Util.getWebSiteLanguage(this));
        // initWebView itself ends by calling this method again.
        if (webView == null) {
            initWebView();
        }
        Log.i("myLog", "loadUrl : " + urlFormated);
        webView.loadUrl(urlFormated);
    }

    @Override
    protected void initDeepLink(OnNoDeepLinkListener listener) {

        // Without a token type the deep link is dropped, including links caught by the WebView
        // client, which pass a null listener.
        if (tokenType == null) {
            return;
        }

        super.initDeepLink(listener);
    }

    @Override
    protected void goToUrl(String url) {
        if (webView != null) {
            webView.loadUrl(url);
        } else {
            // The URL is parked in the same URL_CALLED extra that onCreate loads from, before the
            // WebView is built.
            getIntent().putExtra("URL_CALLED", url);
            initWebView();
        }
    }

    @Override
    protected void initWebView() {
        super.initWebView();

        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);

        webView.setWebViewClient(new WebViewClient() {

            // True from the moment a URL is intercepted until the next page start; onPageFinished
            // skips the HTML check while it is true, so a redirect's intermediate finish does not
            // start it.
            boolean isRedirected;

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // This overload is forwarded to the string version so both entry points take the
                // same path.
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                isRedirected = true;

                // Both the current and the old deep link scheme are written into the activity
                // intent's data and handled by initDeepLink, and the WebView does not load them.
                if (url.startsWith(deepLinkScheme) || url.startsWith(Utils.getOldDeepLinkScheme())) {
                    getIntent().setData(Uri.parse(url));
                    initDeepLink(null);
                    return true;
                } else if (url.startsWith("zattoo://")) {
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else {
                    webView.loadUrl(url);
                }

                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                isRedirected = false;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (!isRedirected) {
                    try {
                        // Starts the page-polling timers in CustomWebView; an OutOfMemoryError
                        // thrown here is caught and ignored so the finish callback still
                        // completes.
                        webView.startCheckHtml();
                    } catch (OutOfMemoryError e) {
                    }
                }
                super.onPageFinished(view, url);
            }
        });

        formatAndLoadWebview();
        // Initializes the pad throttle clock; dispatchGenericMotionEvent depends on it being
        // non-null.
        lastTimePad = new Date();
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent ev) {

        // Zero means no direction; any other value is sent to the page as the key code.
        int dir = TvControllerHelper.getDirectionPressed(ev);

        if (dir != 0) {
            // Throttles pad repeats to one every 300 ms: with the last send at t=0, an event at
            // 250 ms is dropped and one at 350 ms is sent and resets the clock. The event still
            // goes on to super either way.
            if (new Date().getTime() - lastTimePad.getTime() > 300) {
                lastTimePad = new Date();
                sendKeyCodeToView(dir);
            }
        }

        return super.dispatchGenericMotionEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        boolean handled = false;

        try {
            int keyCode = event.getKeyCode();

            // Only key-down events are handled; key-up and other actions fall through to the
            // default dispatch.
            switch (event.getAction()) {
                case KeyEvent.ACTION_DOWN:
                    switch (keyCode) {
                        // The four color program keys are forwarded with their Android key codes
                        // unchanged and consumed.
                        case KeyEvent.KEYCODE_PROG_RED:
                        case KeyEvent.KEYCODE_PROG_GREEN:
                        case KeyEvent.KEYCODE_PROG_YELLOW:
                        case KeyEvent.KEYCODE_PROG_BLUE:
                            sendKeyCodeToView(keyCode);
                            handled = true;
                            break;
                        case KeyEvent.KEYCODE_BACK:
                            // 8 is the backspace key code on the web side
                            sendKeyCodeToView(8);
                            // The page gets the back key first; native back handling with its exit
                            // confirmation only runs when there is no internet connection.
                            if (!Utils.hasInternetConnexion()) {
                                onBackPressed();
                            }
                            handled = true;
                            break;
                    }
                    break;
            }
        } catch (Exception e) {
        }

        // Exceptions above are caught and ignored; handled keys are consumed here and all others
        // go to the default dispatch.
        return !handled ? super.dispatchKeyEvent(event) : handled;
    }

    private void sendKeyCodeToView(int keyCode) {
        // Runs handleKeyCode in the current page through a javascript: URL, so the page must
        // define that function.
        webView.loadUrl("javascript: handleKeyCode(" + keyCode + ");");
    }

    @Override
    public void onBackPressed() {
        // Put on back resume to exit
        if (doubleBackToExitPressedOnce) {
            // Second press inside the window: normal back behaviour, with the custom transition
            // applied afterwards.
            super.onBackPressed();
            overridePendingTransition(R.anim.webview_reappear_left, R.anim.webview_reappear_right);
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, getResources().getString(R.string.back_again_to_exit), Toast.LENGTH_SHORT).show();

        // Clears the flag after 2000 ms on this thread's looper, so the confirmation window lasts
        // two seconds.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    @Override
    protected void goBackHome(Environment env) {
    }

    @Override
    public void showLoader() {
        CustomWebLoader loader = findViewById(R.id.webLoader);
        loader.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoader() {
        CustomWebLoader loader = findViewById(R.id.webLoader);

        // Only a visible loader is changed, so repeated hides do nothing.
        if (loader.getVisibility() == View.VISIBLE)
            loader.setVisibility(View.GONE);
    }
}
