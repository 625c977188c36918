/*
 * Hosts a WebView-based TV portal and a Bitmovin video player, and lets the page drive the player
 * while it receives the player's events back. onCreate builds the WebView and then the player, and
 * registers a JavaScript bridge so that page script can call displayPlayer, hidePlayer,
 * resizePlayer and startSkyPlayer. Player events go out through sendJavascriptCmd as calls to a
 * page function. Listeners are added in onResume and removed in onPause, and the lifecycle
 * callbacks are passed on to the player view. Deep links and new intents pick an Environment,
 * store it, and reload the portal URL built for it.
 */
package com.sky.browser.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bitmovin.player.BitmovinPlayerView;
import com.bitmovin.player.BitmovinSubtitleView;
import com.bitmovin.player.api.event.data.AudioChangedEvent;
import com.bitmovin.player.api.event.data.BitmovinPlayerEvent;
import com.bitmovin.player.api.event.data.ErrorEvent;
import com.bitmovin.player.api.event.data.PausedEvent;
import com.bitmovin.player.api.event.data.PlaybackFinishedEvent;
import com.bitmovin.player.api.event.data.PlayingEvent;
import com.bitmovin.player.api.event.data.ReadyEvent;
import com.bitmovin.player.api.event.data.SourceLoadedEvent;
import com.bitmovin.player.api.event.data.StallEndedEvent;
import com.bitmovin.player.api.event.data.StallStartedEvent;
import com.bitmovin.player.api.event.data.SubtitleChangedEvent;
import com.bitmovin.player.api.event.data.WarningEvent;
import com.bitmovin.player.api.event.listener.OnAudioChangedListener;
import com.bitmovin.player.api.event.listener.OnErrorListener;
import com.bitmovin.player.api.event.listener.OnPausedListener;
import com.bitmovin.player.api.event.listener.OnPlaybackFinishedListener;
import com.bitmovin.player.api.event.listener.OnPlayingListener;
import com.bitmovin.player.api.event.listener.OnReadyListener;
import com.bitmovin.player.api.event.listener.OnSourceLoadedListener;
import com.bitmovin.player.api.event.listener.OnStallEndedListener;
import com.bitmovin.player.api.event.listener.OnStallStartedListener;
import com.bitmovin.player.api.event.listener.OnSubtitleChangedListener;
import com.bitmovin.player.api.event.listener.OnWarningListener;
import com.google.gson.Gson;
import com.quanora.Utils.Environment;
import com.quanora.Utils.UrlHelper;
import com.quanora.Utils.Utils;
import com.quanora.Utils.YouboraParams;
import com.quanora.browser.interfaces.OnNoDeepLinkListener;
import com.quanora.browser.utility.Util;
import com.quanora.services.http.SkyStreamObject;
import com.npaw.youbora.lib6.plugin.Plugin;
import com.sky.browser.R;
import com.sky.browser.utility.TvPlayerWebViewJavascriptInterface;
import com.sky.player.SkyPlayer;
import com.sky.player.utility.CustomBitmovinAdapterForYoubora;

public class TvActivity extends com.quanora.browser.activities.TvActivity{

    /**
     * Turns player event objects into JSON for sendBitmovinPlayerEventToApp; created in onCreate.
     */
    private Gson gson;
    public SkyPlayer skyPlayer;

    /**
     * Language-specific portal URL that formatAndLoadWebview loads; a deep link may replace it
     * with any portal URL.
     */
    private String urlTvPortal;

    /**
     * Set by onNewIntent for a "home" link when the stored environment is not SKY, read in
     * onResume, and cleared there and in onRestart.
     */
    private boolean skyStickBtnSkyClicked = false;
    /**
     * Written in onPause and read in onRestart to choose between resuming where playback stopped
     * and jumping back to live.
     */
    private boolean isStartOverStreamNotLive = false;
    /**
     * Keeps more than one subtitle view from being added, because both initBitmovinPlayer and
     * initForPhoenix can reach initBitmovinSubtitleView.
     */
    private boolean bitmovinSubtitleViewInitialized = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // partnerCode, urlPortal and webView are assigned before super.onCreate, so they already
        // hold values while the superclass's onCreate runs.
        partnerCode = "SKY";

        urlPortal = UrlHelper.getSkyTvAppUrl(this, Environment.SKY);
        // The helper's URL is used as a format string and the site language fills its placeholder,
        // while urlPortal keeps the unformatted value.
        urlTvPortal = String.format(UrlHelper.getSkyTvAppUrl(this, Environment.SKY), Util.getWebSiteLanguage(this));

        setContentView(R.layout.browser_activity_tv_main);
        webView = findViewById(R.id.myTvWebView);
        super.onCreate(savedInstanceState);
        gson = new Gson();

        webSettings = webView.getSettings();
        setUserAgent();
        initWebView();

        webView.setBackgroundResource(R.color.sky_tv_bg_color);

        // The player is built after the WebView, because initBitmovinPlayer checks
        // webView.isPhoenix().
        initBitmovinPlayer();

        webView.requestFocus();

        webView.addJavascriptInterface(new TvPlayerWebViewJavascriptInterface(this), "AndroidInterface");
    }

    /**
     * Page script runs only on the UI thread, so the command is posted there; player listeners and
     * the JavaScript bridge can call this from other threads. Nothing is sent once the activity is
     * finishing.
     */
    public void sendJavascriptCmd(String cmd){
        if (isFinishing()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:" + cmd);
            }
        });
    }

    /**
     * Makes the WebView background transparent so that what lies beneath it shows through. It does
     * not switch threads itself and relies on being called from startSkyPlayer's UI-thread block.
     */
    public void displayPlayer(){
        webView.setBackgroundResource(R.color.sky_tv_bg_color_transparent);
    }

    /**
     * Brings back the opaque background and gives focus back to the WebView, so remote-control
     * keys reach the page again.
     */
    public void hidePlayer(){
        if (isFinishing()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.setBackgroundResource(R.color.sky_tv_bg_color);
                webView.requestFocus();
            }
        });
    }

    /**
     * Sets the player view's width to a percentage of the WebView's measured width, and 100 means
     * MATCH_PARENT.
     */
    public void resizePlayer(final int widthPercentage){
        if (isFinishing()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                ViewGroup.LayoutParams layoutParams = skyPlayer.bitmovinPlayerView.getLayoutParams();

                if (widthPercentage == 100) {
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                } else {
                    View webView = findViewById(R.id.myTvWebView);

                    DisplayMetrics displayMetrics = getBaseContext().getResources().getDisplayMetrics();
                    webView.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
                    int mWidth = webView.getMeasuredWidth();

                    // Integer arithmetic: with mWidth 1920 and widthPercentage 70 this is 1920 -
                    // 30*1920/100 = 1920 - 576 = 1344 pixels, and 0 gives a width of 0.
                    layoutParams.width = mWidth - (100 - widthPercentage) * mWidth / 100;
                }

                Log.i("myLog", "TvPlayerWebViewJavascriptInterface - setSize widthPercentage=" + widthPercentage + " --> " + layoutParams.width);
                skyPlayer.bitmovinPlayerView.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * Loads a stream that the page supplies: sources are set and loaded, and then the WebView
     * background is cleared so the player can be seen.
     */
    public void startSkyPlayer(final SkyStreamObject streamObject){
        if (isFinishing()) {
            return;
        }
        try {
            // When called on the UI thread, runOnUiThread runs the block at once and its
            // exceptions reach this catch; from another thread the block runs later, outside this
            // try.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    skyPlayer.initializeSources(streamObject);
                    skyPlayer.loadSource();
                    displayPlayer();
                }
            });
        } catch (Exception ex) {
            Log.e("myLog", ex.getLocalizedMessage());
        }
    }

    private void initBitmovinPlayer() {

        skyPlayer = new SkyPlayer(getApplicationContext());

        // The built-in player UI is turned off before the view is created from this configuration,
        // because the web page supplies the controls.
        skyPlayer.playerConfiguration.getStyleConfiguration().setUiEnabled(false);

        BitmovinPlayerView bitmovinPlayerView = new BitmovinPlayerView(this, skyPlayer.playerConfiguration);
        bitmovinPlayerView.setLayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout layout = findViewById(R.id.player_view);
        // Index 0 puts the player view before every other child of the player_view layout.
        layout.addView(bitmovinPlayerView, 0);

        skyPlayer.initializePlayer(bitmovinPlayerView);

        if (webView.isPhoenix()) {
            initBitmovinSubtitleView();
        }

        // Youbora is set up last, once the player has been initialized, because its adapter wraps
        // skyPlayer.bitmovinPlayer.
        initYoubora();
    }

    /**
     * Adds a subtitle overlay bound to the player inside the player view. The flag is set only on
     * success, so a failed attempt can be retried by a later call.
     */
    private void initBitmovinSubtitleView() {
        if (!bitmovinSubtitleViewInitialized) {
            try {
                BitmovinSubtitleView bitmovinSubtitleView = new BitmovinSubtitleView(this);
                bitmovinSubtitleView.setPlayer(skyPlayer.bitmovinPlayer);
                skyPlayer.bitmovinPlayerView.addView(bitmovinSubtitleView);
                bitmovinSubtitleViewInitialized = true;
            } catch (Exception ex) {
                Log.e("myLog", "initSubtitleView Error : " + ex.getLocalizedMessage());
            }
        }
    }

    /**
     * Removing first means repeated calls, from onResume and from initForPhoenix, never register a
     * listener twice. Only the error listener is added in every mode, and the rest only when
     * isPhoenix.
     */
    private void addEventListener() {
        removeEventListener();
        if (skyPlayer.bitmovinPlayer == null)
            return;
        skyPlayer.bitmovinPlayer.addEventListener(onErrorListener);
        if (webView.isPhoenix()) {
            addPhoenixEventListener();
        }
    }

    private void addPhoenixEventListener() {
        removePhoenixEventListener();
        if (skyPlayer.bitmovinPlayer == null)
            return;
        skyPlayer.bitmovinPlayer.addEventListener(onReadyListener);
        skyPlayer.bitmovinPlayer.addEventListener(onPausedListener);
        skyPlayer.bitmovinPlayer.addEventListener(onPlayingListener);
        skyPlayer.bitmovinPlayer.addEventListener(onPlaybackFinishedListener);
        skyPlayer.bitmovinPlayer.addEventListener(onAudioChangedListener);
        skyPlayer.bitmovinPlayer.addEventListener(onSubtitleChangedListener);
        skyPlayer.bitmovinPlayer.addEventListener(onWarningListener);
        skyPlayer.bitmovinPlayer.addEventListener(onSourceLoadedListener);
        skyPlayer.bitmovinPlayer.addEventListener(onStallStartedListener);
        skyPlayer.bitmovinPlayer.addEventListener(onStallEndedListener);
    }

    private void removeEventListener() {
        if (skyPlayer.bitmovinPlayer == null)
            return;
        skyPlayer.bitmovinPlayer.removeEventListener(onErrorListener);
        if (webView.isPhoenix()) {
            removePhoenixEventListener();
        }
    }

    private void removePhoenixEventListener() {
        if (skyPlayer.bitmovinPlayer == null)
            return;
        skyPlayer.bitmovinPlayer.removeEventListener(onReadyListener);
        skyPlayer.bitmovinPlayer.removeEventListener(onPausedListener);
        skyPlayer.bitmovinPlayer.removeEventListener(onPlayingListener);
        skyPlayer.bitmovinPlayer.removeEventListener(onPlaybackFinishedListener);
        skyPlayer.bitmovinPlayer.removeEventListener(onAudioChangedListener);
        skyPlayer.bitmovinPlayer.removeEventListener(onSubtitleChangedListener);
        skyPlayer.bitmovinPlayer.removeEventListener(onWarningListener);
        skyPlayer.bitmovinPlayer.removeEventListener(onSourceLoadedListener);
        skyPlayer.bitmovinPlayer.removeEventListener(onStallStartedListener);
        skyPlayer.bitmovinPlayer.removeEventListener(onStallEndedListener);
    }

    /**
     * Each listener below forwards its event unchanged to the page through
     * sendBitmovinPlayerEventToApp.
     */
    OnAudioChangedListener onAudioChangedListener = new OnAudioChangedListener() {
        @Override
        public void onAudioChanged(AudioChangedEvent event) {
            sendBitmovinPlayerEventToApp(event);
        }
    };

    OnSubtitleChangedListener onSubtitleChangedListener = new OnSubtitleChangedListener() {
        @Override
        public void onSubtitleChanged(SubtitleChangedEvent event) {
            sendBitmovinPlayerEventToApp(event);
        }
    };

    public OnPausedListener onPausedListener = new OnPausedListener() {
        @Override
        public void onPaused(PausedEvent event) {
            sendBitmovinPlayerEventToApp(event);
        }
    };

    public OnPlayingListener onPlayingListener = new OnPlayingListener() {
        @Override
        public void onPlaying(PlayingEvent event) {
            sendBitmovinPlayerEventToApp(event);
        }
    };

    OnPlaybackFinishedListener onPlaybackFinishedListener = new OnPlaybackFinishedListener() {
        @Override
        public void onPlaybackFinished(PlaybackFinishedEvent playbackFinishedEvent) {
            sendBitmovinPlayerEventToApp(playbackFinishedEvent);
        }
    };

    public OnReadyListener onReadyListener = new OnReadyListener() {
        @Override
        public void onReady(ReadyEvent event) {
            sendBitmovinPlayerEventToApp(event);
        }
    };

    /**
     * Besides forwarding the event, this tells the WebView of the failure on the UI thread, unless
     * the activity is finishing.
     */
    public OnErrorListener onErrorListener = new OnErrorListener() {
        @Override
        public void onError(ErrorEvent event) {
            Log.e("myLog", "Bitmovin Error catched " + event.getMessage());
            sendBitmovinPlayerEventToApp(event);

            if (!isFinishing()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.onTvPlayerError();
                    }
                });
            }
        }
    };

    public OnWarningListener onWarningListener = new OnWarningListener() {
        @Override
        public void onWarning(WarningEvent event) {
            sendBitmovinPlayerEventToApp(event);
        }
    };

    public OnSourceLoadedListener onSourceLoadedListener = new OnSourceLoadedListener() {
        @Override
        public void onSourceLoaded(SourceLoadedEvent event) {
            sendBitmovinPlayerEventToApp(event);
        }
    };

    public OnStallStartedListener onStallStartedListener = new OnStallStartedListener() {
        @Override
        public void onStallStarted(StallStartedEvent event) {
            sendBitmovinPlayerEventToApp(event);
        }
    };

    public OnStallEndedListener onStallEndedListener = new OnStallEndedListener() {
        @Override
        public void onStallEnded(StallEndedEvent event) {
            sendBitmovinPlayerEventToApp(event);
        }
    };

    /**
     * Builds a call such as bitmovinPlayerEventReceived('PausedEvent', {...}), where the first
     * argument is the event's simple class name and the second is the event serialized by Gson.
     */
    private void sendBitmovinPlayerEventToApp(BitmovinPlayerEvent event) {
        sendJavascriptCmd("bitmovinPlayerEventReceived('" + event.getClass().getSimpleName() + "', " + gson.toJson(event) + ")");
    }

    /**
     * Both URLs are rebuilt from the environment and the current site language, so the reload also
     * picks up a language saved by a change-culture link.
     */
    @Override
    protected void goBackHome(Environment environment) {
        urlPortal = UrlHelper.getSkyTvAppUrl(this, environment);
        urlTvPortal = String.format(UrlHelper.getSkyTvAppUrl(this, environment), Util.getWebSiteLanguage(this));
        formatAndLoadWebview();
    }

    @Override
    protected void formatAndLoadWebview() {
        if (webView == null) {
            initWebView();
        }
        webView.loadUrl(urlTvPortal);
    }
    @Override
    protected void onStart() {
        super.onStart();
        // The Bitmovin view is given every lifecycle callback from onStart through onDestroy.
        skyPlayer.bitmovinPlayerView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        skyPlayer.bitmovinPlayerView.onResume();

        // Listeners removed in onPause are registered again here, both this activity's and the
        // player's own.
        addEventListener();
        skyPlayer.addEventListener();

        // Completes a "home" deep link that onNewIntent only flagged: playback is unloaded, SKY is
        // stored and the home page is reloaded, and only if the environment is still not SKY. The
        // flag is cleared in every case.
        if(Utils.isSkyBox()){
            if(skyStickBtnSkyClicked){
                if (Utils.getEnvironment(this) != Environment.SKY) {
                    if (skyPlayer.isPlaying) {
                        skyPlayer.bitmovinPlayer.unload();
                    }
                    Utils.setEnvironment(this, Environment.SKY);
                    goBackHome(Environment.SKY);
                }
            }
            skyStickBtnSkyClicked = false;
        }
    }

    @Override
    protected void onRestart() {

        Log.i("myLog", "onRestart");

        // Only the non-isPhoenix page is told to resume. A live stream that was not time-shifted
        // at pause goes back to the live edge with the live signal on, and anything else just
        // plays.
        if (!webView.isPhoenix() && skyPlayer.isPlaying) {
            YouboraParams youboraParams = skyPlayer.streamObject.youboraParams;
            if (!isStartOverStreamNotLive && youboraParams != null && youboraParams.IsLive) {
                sendJavascriptCmd("_player.backTolive();");
                sendJavascriptCmd("_player.manageLiveSignal(true);");
            } else {
                sendJavascriptCmd("_player.play();");
            }
        }

        if(Utils.isSkyBox()){
            skyStickBtnSkyClicked = false;
        }

        super.onRestart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Environment environment = Utils.getEnvironment(this);
        Environment selectedEnvironment;
        // A null data string becomes empty, so the contains and endsWith checks below never see
        // null.
        String dataString = (intent.getDataString() != null)? intent.getDataString():"";

        if (Utils.isSkyBox() && dataString.contains(Utils.getDeepLinkScheme(this))) {
            // "home-sport" and "home-show" switch the environment at once when it differs,
            // unloading any playing stream first. "home" only sets a flag that onResume acts on.
            if (dataString.endsWith("home-show") || dataString.endsWith("home-sport") || dataString.endsWith("home")) {

                if (dataString.endsWith("home-sport")) {
                    if(environment != Environment.SKY_SPORT){
                        selectedEnvironment = Environment.SKY_SPORT;
                        Utils.setEnvironment(this, selectedEnvironment);
                        if(skyPlayer.isPlaying)skyPlayer.bitmovinPlayer.unload();
                        goBackHome(selectedEnvironment);
                    }
                }else if(dataString.endsWith("home-show")) {
                    if (environment != Environment.SKY_SHOW) {
                        selectedEnvironment = Environment.SKY_SHOW;
                        Utils.setEnvironment(this, selectedEnvironment);
                        if (skyPlayer.isPlaying) skyPlayer.bitmovinPlayer.unload();
                        goBackHome(selectedEnvironment);
                    }
                }else if(dataString.endsWith("home")){
                    if (environment != Environment.SKY) {
                        skyStickBtnSkyClicked = true;
                    }
                }
            }
        }
    }

    @Override
    public void onPause() {
        // For the non-isPhoenix page, records whether a live stream was paused while time-shifted
        // and then pauses it through page script. The time shift must be below -4, for example
        // -30, so a stream just behind the live edge still counts as live.
        if (!webView.isPhoenix() && skyPlayer.isPlaying) {
            YouboraParams youboraParams = skyPlayer.streamObject.youboraParams;
            isStartOverStreamNotLive = youboraParams != null && youboraParams.IsLive && !youboraParams.IsLiveNoSeek && (skyPlayer.bitmovinPlayer.getTimeShift() < -4);
            sendJavascriptCmd("_player.pause();");
        }
        // Listeners come off before the view is paused, so no events reach the page while the
        // activity is in the background.
        removeEventListener();
        skyPlayer.removeEventListener();

        skyPlayer.bitmovinPlayerView.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        skyPlayer.bitmovinPlayerView.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        skyPlayer.bitmovinPlayerView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void initDeepLink(OnNoDeepLinkListener onNodeepLinkListener) {

        // The token type decides the action: "link" chooses an environment or a portal URL from
        // params, "change-culture" saves a language, and any other type goes to the superclass.
        Log.i("myLog", "Deeplink" + this.tokenType + "/" + this.token);

        if(this.tokenType == null) return;

        // SKY is the default, so a first parameter such as "home-x" that starts with "home" but
        // matches no case still leads to the SKY home page.
        Environment environment = Environment.SKY;

        switch (tokenType) {
            case "link":
                switch (params.get(0)) {
                    case "home-sport":
                        environment = Environment.SKY_SPORT;
                        break;
                    case "home":
                        environment = Environment.SKY;
                        break;
                    case "home-show":
                        environment = Environment.SKY_SHOW;
                        break;
                    case "home-store":
                        environment = Environment.SKY_STORE;
                        break;
                    // A null environment skips the home reload below. The decoded URL is loaded
                    // only if it is non-empty and the helper accepts it as a portal URL; otherwise
                    // nothing is loaded.
                    case "url":
                        environment = null;
                        if(this.params.size() > 1){
                            String url = Util.decodeUrl(this.params.get(1));
                            if(!url.equals("") && UrlHelper.isPortalUrl(this, url)){
                                Log.i("myLog", "should go to url=" + url);
                                this.urlTvPortal = url;
                                formatAndLoadWebview();
                                // After loading the new page in isPhoenix mode, listeners and the
                                // subtitle view are set up again.
                                if(webView.isPhoenix()) initForPhoenix();
                            }
                        }
                        break;
                }

                // For "home-store", startsWith("home") is true, so SKY_STORE is stored and loaded
                // here as well.
                if(params.get(0).startsWith("home") && environment != null){
                    Utils.setEnvironment(this, environment);
                    goBackHome(environment);
                }

                break;
            case "change-culture":
                // The token carries the language, and the reload that follows rebuilds urlTvPortal
                // with it for the environment already stored.
                Util.saveApplicationLanguage(this, token);
                goBackHome(Utils.getEnvironment(this));

                break;
            default:
                super.initDeepLink(onNodeepLinkListener);

                break;
        }
    }

    /**
     * Both calls guard against repeats, by removing before adding and by the subtitle flag, so
     * this can run on every URL deep link.
     */
    private void initForPhoenix() {
        addEventListener();
        initBitmovinSubtitleView();
    }


    /**
     * Creates the Youbora analytics plugin from the player's options with an adapter around the
     * Bitmovin player, then calls fireStop at once. Any failure is logged, so onCreate still
     * finishes.
     */
    private void initYoubora() {
        try {
            skyPlayer.youboraPlugin = new Plugin(skyPlayer.getYouboraOptions(), this);
            skyPlayer.youboraPlugin.setAdapter(new CustomBitmovinAdapterForYoubora(skyPlayer.bitmovinPlayer));
            skyPlayer.youboraPlugin.fireStop();
        } catch (Exception ex) {
            Log.e("myLog", ex.getMessage());
        }
    }
}
