/*
 * Extends WebView with a two-way bridge to the loaded page: it injects javascript: calls that ask
 * the page for its state and registers a JavaScript interface named HollyScript through which the
 * page answers, updating the environment, customer id and close flags. startCheckHtml polls the
 * page on a repeating Timer whose ticks are posted to the main thread, asking for the environment
 * on TV devices and for closable content elsewhere. A second timer refreshes download data every 5
 * seconds, and other methods fire one-off page calls for player events and navigation.
 */
package com.quanora.browser.utility;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.quanora.Utils.Environment;
import com.quanora.Utils.UrlHelper;
import com.quanora.Utils.Utils;
import com.quanora.services.http.SwisscomService;
import com.sky.d2Go.utility.D2GoManager;

import java.util.Timer;
import java.util.TimerTask;

public class CustomWebView extends WebView {

    /**
     * Written by the page through the bridge and read by the host; hasClosedSomething starts false
     * and is only changed by its setter.
     */
    private boolean hasSomethingToClose, hasClosedSomething;
    public SwisscomService swisscomService;

    private Timer timer, timerD2GoCheck;
    private TimerTask timerTask, timerTaskD2GoCheck;
    private Handler timerHandler, timerHandlerD2GoCheck;

    /**
     * Parsed from the page's user id; 0 until setCstId runs.
     */
    private int cstId;
    /**
     * Null until the page reports a recognized environment name.
     */
    private Environment environment;

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomWebView(Context context) {
        super(context);
        init();
    }

    private void init() {
        hasClosedSomething = false;
        // Page scripts reach this object as window.HollyScript; the check methods below rely on
        // that name.
        addJavascriptInterface(new CustomWebViewJavascriptInterface(this), "HollyScript");
        environment = null;
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);

    }

    public boolean isPhoenix() {
        return UrlHelper.isPhoenixUrl(this.getContext(), this.getUrl());
    }

    public void stopCheckHtml() {
        Log.i("myLog", "stopCheckHtml");

        // Both references are cleared so a later startCheckHtml builds a new Timer, since a
        // cancelled Timer cannot schedule again.
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    public void startCheckHtml() {
        boolean isTvDevice = Utils.isATVDevice(this.getContext());
        int refreshTime;
        if (isTvDevice) {
            // TV devices poll every 5000 ms for the environment; others poll every 1000 ms for
            // closable content and ask once for the customer id first.
            refreshTime = 5000;
        } else {
            refreshTime = 1000;
            checkCstId();
        }

        // The timer is reused across calls, and each call schedules one more task on it.
        if (timer == null) {
            timer = new Timer();
        }

        if (timerHandler == null) {
            // Ticks run on the Timer's background thread, so this handler moves each check to the
            // main thread, where WebView calls must happen.
            timerHandler = new Handler(Looper.getMainLooper());
        }

        timerTask = new TimerTask() {
            @Override
            public void run() {
                timerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isTvDevice) {
                            checkEnvironment();
                        } else {
                            checkHasSomethingToClose();
                        }
                    }
                });
            }
        };
        // First run after 1 ms, then every refreshTime ms: on a TV the environment is asked at
        // about 1, 5001 and 10001 ms.
        timer.schedule(timerTask, 1, refreshTime);

        removeTargetBlank();
    }

    public void startRefreshingDTGO() {
        // A previous refresh timer is cancelled first, so only one refresh loop runs at a time.
        if (timerD2GoCheck != null) {
            timerD2GoCheck.cancel();
        }
        timerD2GoCheck = new Timer();
        // This handler uses the calling thread's looper, so the method must be called from a
        // thread that has one, normally the main thread.
        timerHandlerD2GoCheck = new Handler();
        timerTaskD2GoCheck = new TimerTask() {
            @Override
            public void run() {
                timerHandlerD2GoCheck.post(new Runnable() {
                    @Override
                    public void run() {
                        RefreshDTGO();
                    }
                });
            }
        };
        timerD2GoCheck.schedule(timerTaskD2GoCheck, 1, 5000);
    }

    private void checkHasSomethingToClose() {
        // The page's InApp check result is passed back through the bridge's hasSomethingToClose
        // method rather than returned here.
        this.loadUrl("javascript:window.HollyScript.hasSomethingToClose(InApp.hasSomethingToCloseCheck());");
    }

    public boolean getHasSomethingToClose() {
        return hasSomethingToClose;
    }

    public void setHasSomethingToClose(boolean hasSomethingToClose) {
        this.hasSomethingToClose = hasSomethingToClose;
    }

    // The page's answer arrives later, so it is handed to the caller rather than returned
    public void tryToCloseSomething(ValueCallback<String> closed) {
        this.evaluateJavascript("InApp.tryToClose()", closed);
    }

    public void setHasClosedSomething(boolean hasClosedSomething) {
        this.hasClosedSomething = hasClosedSomething;
    }

    private void checkEnvironment() {
        // The page passes Global.environment to the bridge's setEnvironment method; nothing is
        // returned here.
        this.loadUrl("javascript:window.HollyScript.setEnvironment(Global.environment);");
    }

    public void checkCstId() {
        this.loadUrl("javascript:window.HollyScript.setCstId(Global.userId);");
    }

    public void playerHasStopped() {
        this.loadUrl("javascript:Player.playerHasStopped();");
    }

    public void onTvPlayerError() {
        // Phoenix pages are not told about player errors.
        if (!isPhoenix()) {
            this.loadUrl("javascript:Player.onError();");
        }
    }

    public Environment getEnvironment() {
        return environment;
    }

    public int getCstId() {
        return cstId;
    }

    public void setCstId(String cstId) {
        Log.i("myLog", "setCstId" + cstId);
        // A non-numeric id throws NumberFormatException.
        this.cstId = Integer.parseInt(cstId);
    }

    // Getters/Setters
    public void setEnvironment(String envString) {

        Environment oldEnv = this.environment;

        // Unrecognized names leave the environment unchanged; a null string throws
        // NullPointerException in the switch.
        switch (envString) {
            case "SkyShow":
                this.environment = Environment.SKY_SHOW;
                break;
            case "SkySport":
                this.environment = Environment.SKY_SPORT;
                break;
            case "HollyStar":
                this.environment = Environment.HOLLYSTAR;
                break;
            case "Sky":
                this.environment = Environment.SKY;
                break;
            case "SkyStore":
                this.environment = Environment.SKY_STORE;
                break;
            default: {
                break;
            }
        }

        // Only a real change is saved through Utils, so repeated polls with the same value write
        // nothing.
        if (oldEnv != environment) {
            Utils.setEnvironment(this.getContext(), this.environment);
        }
    }

    public void loadTvUrl(String url) {
        // The url goes inside a single-quoted JS string after a leading slash, so it must not
        // contain a single quote.
        this.loadUrl("javascript:Navigation.fakeNavigation({Url:'/" + url + "'});");
    }

    public void deleteD2Go(int mediaId) {
        this.loadUrl("javascript:VueMain.DTGOManager.deleteMovie(" + mediaId +");");
    }

    public void RefreshDTGO() {
        // The download list with progress is inlined as the argument, so its string form must be a
        // valid JavaScript expression.
        this.loadUrl("javascript:VueMain.DTGOManager.updateDtgoData(" + D2GoManager.getInstance(this.getContext()).GetListItemsWithDownloadProgress() + ");");
    }

    private void removeTargetBlank() {
    }
}
