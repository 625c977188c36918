/*
 * Hosts full-screen video playback on a Bitmovin player and links it to the player's web UI, a
 * side web panel, watch tracking, Youbora analytics and casting. onCreate builds the player
 * configuration from the SkyStreamObject passed in the intent, or from a downloaded D2Go item, and
 * then creates the view. It then wires the PiP handler, the custom message handler and the player
 * event listeners, in that order, because each step reads what the previous one set on skyPlayer.
 * Player events drive the UI loader and the watch-tracking language preferences, while calls from
 * the web UI arrive through JavascriptInterface methods and are moved to the main thread before
 * they touch views. The activity ends from the web UI's close button, from a deeplink found on the
 * stream object when the source unloads, or from the kill-player callback.
 */
package com.sky.player;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.bitmovin.player.BitmovinPlayerView;
import com.bitmovin.player.DrmLicenseKeyExpiredException;
import com.bitmovin.player.NoConnectionException;
import com.bitmovin.player.api.event.data.AudioChangedEvent;
import com.bitmovin.player.api.event.data.CastStartedEvent;
import com.bitmovin.player.api.event.data.PausedEvent;
import com.bitmovin.player.api.event.data.PictureInPictureEnterEvent;
import com.bitmovin.player.api.event.data.PlayingEvent;
import com.bitmovin.player.api.event.data.PictureInPictureExitEvent;
import com.bitmovin.player.api.event.data.ReadyEvent;
import com.bitmovin.player.api.event.data.SourceLoadedEvent;
import com.bitmovin.player.api.event.data.SourceUnloadedEvent;
import com.bitmovin.player.api.event.data.SubtitleChangedEvent;
import com.bitmovin.player.api.event.listener.OnAudioChangedListener;
import com.bitmovin.player.api.event.listener.OnCastStartedListener;
import com.bitmovin.player.api.event.listener.OnPausedListener;
import com.bitmovin.player.api.event.listener.OnPictureInPictureEnterListener;
import com.bitmovin.player.api.event.listener.OnPictureInPictureExitListener;
import com.bitmovin.player.api.event.listener.OnPlayingListener;
import com.bitmovin.player.api.event.listener.OnReadyListener;
import com.bitmovin.player.api.event.listener.OnSourceLoadedListener;
import com.bitmovin.player.api.event.listener.OnSourceUnloadedListener;
import com.bitmovin.player.api.event.listener.OnSubtitleChangedListener;
import com.bitmovin.player.cast.BitmovinCastManager;
import com.bitmovin.player.config.StyleConfiguration;
import com.bitmovin.player.config.media.SourceConfiguration;
import com.bitmovin.player.offline.OfflineSourceItem;
import com.bitmovin.player.ui.CustomMessageHandler;
import com.bitmovin.player.ui.DefaultPictureInPictureHandler;
import com.bitmovin.player.ui.ScalingMode;
import com.quanora.Utils.AppEnvironment;
import com.quanora.Utils.ContentType;
import com.quanora.Utils.UrlHelper;
import com.quanora.Utils.Utils;
import com.quanora.services.http.SkyService;
import com.quanora.services.http.SkyStreamObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.npaw.youbora.lib6.plugin.Plugin;
import com.sky.d2Go.utility.D2GoAssetViewable;
import com.sky.d2Go.utility.D2GoManager;
import com.sky.player.utility.BMPlayerTemplate;
import com.sky.player.utility.CustomBitmovinAdapterForYoubora;
import com.sky.player.utility.OnKillPlayerListener;
import com.sky.player.utility.PlayerRightPanWebView;
import com.sky.player.utility.SidePanContentType;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnKillPlayerListener so that skyPlayer can end this screen; onCreate registers the
 * activity as skyPlayer.killPlayerListener.
 */
public class MobilePlayerActivity extends AppCompatActivity implements OnKillPlayerListener {

    /**
     * Created in onCreate and holding the Bitmovin player, its view, the current stream object and
     * the watch tracking; the lifecycle methods, listeners and bridge methods below all read it,
     * so none of them may run before onCreate sets it.
     */
    private SkyPlayer skyPlayer;

    /**
     * Web view that shows the live stats, episodes or zapping pages; displaySidePan, hideSidePan
     * and resizePlayer show it, hide it and size it.
     */
    private PlayerRightPanWebView playerRightPanWebView;
    /**
     * Parent of the player view; resizePlayer uses its measured width as the total it splits
     * between player and panel.
     */
    private LinearLayout playerRootLayout;

    /**
     * True while the side panel takes part of the width; the toggle handlers read it to choose
     * between hiding and showing, and setPlayerTemplate passes it into the template.
     */
    private boolean isRightPanWebViewVisible;
    /**
     * Built during field initialisation on the main thread, so its runnables run there; onCreate
     * posts the repeating bar-hiding runnable and onDestroy clears it.
     */
    private final Handler hideBarsHandler = new Handler();

    /**
     * Read from the "Language" intent extra and passed on to skyPlayer, the side panel, the
     * templates and the web service calls.
     */
    private String portalLanguage;

    // avoid to pause player when pip is activated
    private boolean playerShouldPause = true;

    // Bitmovin Custom Message Handler
    private CustomMessageHandler customMessageHandler;
    String manifestLog = "";


    /**
     * When the player is ready, the bars are hidden again and the UI template is sent; this needs
     * customMessageHandler, which onCreate creates before the listeners are added.
     */
    public OnReadyListener onReadyListener = new OnReadyListener() {
        @Override
        public void onReady(ReadyEvent readyEvent) {
            hideNavigationAndStatusBar();
            setPlayerTemplate();
        }
    };
    public OnPausedListener onPausedListener = new OnPausedListener() {
        @Override
        public void onPaused(PausedEvent pausedEvent) {
            // Shown on every pause; hidden again when a source finishes loading or playback goes on.
            showLoader();
        }
    };
    /**
     * Playback starting or resuming clears the loader that onPausedListener or launchStream
     * showed.
     */
    public OnPlayingListener onPlayingListener = new OnPlayingListener() {
        @Override
        public void onPlaying(PlayingEvent playingEvent) {
            hideLoader();
        }
    };
    /**
     * When the source unloads, watch tracking stops and PiP is left. If the stream object carries
     * a non-empty deeplink, the activity hands it to its caller as a RESULT_OK extra and finishes.
     * nextEpisodeClicked uses this path: it stores the next URL as the deeplink and then unloads
     * the source.
     */
    public OnSourceUnloadedListener onUnloadListener = new OnSourceUnloadedListener() {
        @Override
        public void onSourceUnloaded(SourceUnloadedEvent sourceUnloadedEvent) {
            skyPlayer.stopWatchTracking();
            if (skyPlayer.bitmovinPlayerView.isPictureInPictureAvailable() && skyPlayer.bitmovinPlayerView.isPictureInPicture()) {
                skyPlayer.bitmovinPlayerView.exitPictureInPicture();
            }

            // if deeplink is set .. execute a deeplink ..
            if (skyPlayer.streamObject != null && !skyPlayer.streamObject.deeplink.equals("")) {
                // Logged before the deeplink is returned in the result intent.
                Log.i("myLog", "DEEPLINK TO " + skyPlayer.streamObject.deeplink);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.putExtra("deeplink", skyPlayer.streamObject.deeplink);
                setResult(RESULT_OK, intent);
                finish();

            }
        }
    };
    public OnSourceLoadedListener onSourceLoadedListener = new OnSourceLoadedListener() {
        @Override
        public void onSourceLoaded(SourceLoadedEvent sourceLoadedEvent) {
            hideLoader();
        }
    };
    /**
     * The subtitle language goes to watch tracking as an empty string when subtitles are off or
     * carry no language, so switching subtitles off is recorded too; updateWatchTracking is called
     * in every case.
     */
    public OnSubtitleChangedListener onSubtitleChangedListener = new OnSubtitleChangedListener() {
        @Override
        public void onSubtitleChanged(SubtitleChangedEvent event) {
            String preferredSubLanguage = "";
            if (skyPlayer.bitmovinPlayer.getSubtitle() != null && skyPlayer.bitmovinPlayer.getSubtitle().getLanguage() != null)
                preferredSubLanguage = skyPlayer.bitmovinPlayer.getSubtitle().getLanguage();
            if (skyPlayer.watchTracking != null)
                skyPlayer.watchTracking.SetPreferredSubsLng(preferredSubLanguage);
            skyPlayer.updateWatchTracking();
        }
    };
    /**
     * Unlike the subtitle listener, an audio change with no known language leaves both the stored
     * preference and the tracking untouched.
     */
    public OnAudioChangedListener onAudioChangedListener = new OnAudioChangedListener() {
        @Override
        public void onAudioChanged(AudioChangedEvent audioChangedEvent) {
            if (skyPlayer.bitmovinPlayer.getAudio() != null && skyPlayer.bitmovinPlayer.getAudio().getLanguage() != null) {
                String preferredLanguage = skyPlayer.bitmovinPlayer.getAudio().getLanguage();
                if ( skyPlayer.watchTracking != null)
                     skyPlayer.watchTracking.SetPreferredLng(preferredLanguage);
                skyPlayer.updateWatchTracking();
            }
        }
    };
    /**
     * Clearing the flag makes the next onPause skip pausing the player view, so playback continues
     * in the PiP window.
     */
    private OnPictureInPictureEnterListener pipEnterListener = new OnPictureInPictureEnterListener() {
        @Override
        public void onPictureInPictureEnter(PictureInPictureEnterEvent event) {
            playerShouldPause = false;
        }
    };
    private OnPictureInPictureExitListener pipExitListener = new OnPictureInPictureExitListener() {
        @Override
        public void onPictureInPictureExit(PictureInPictureExitEvent event) {
            Log.i("myLog", "onPictureInPictureExit");
        }
    };
    /**
     * When casting starts, the stream's JSON is sent on a custom Cast message namespace, but only
     * if the cast manager is initialised; the bars are hidden again in either case.
     */
    private OnCastStartedListener onCastStartedListener = new OnCastStartedListener() {
        @Override
        public void onCastStarted(CastStartedEvent castAvailableEvent) {
            if (BitmovinCastManager.isInitialized()) {

                BitmovinCastManager.getInstance().sendMessage(skyPlayer.streamObject.json, "urn:x-cast:com.google.cast.media2");
            }

            hideNavigationAndStatusBar();
        }
    };

    public MobilePlayerActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("myLog", "com.sky.player.MobilePlayerActivity - onCreate");
        setContentView(R.layout.activity_mobile_player);

        Intent intent = getIntent();

        portalLanguage = intent.getStringExtra("Language");

        this.skyPlayer = new SkyPlayer(getApplicationContext());
        // Lets skyPlayer call onKillPlayer, which shows the message and ends this activity.
        skyPlayer.killPlayerListener = this;
        skyPlayer.portalLanguage = portalLanguage;

        SkyStreamObject skyStreamObject = (SkyStreamObject) intent.getSerializableExtra("StreamObject");
        // Builds the source and player configuration from the stream object; the D2Go branch below
        // may replace that source configuration, so it has to run after this call.
        skyPlayer.initializeSources(skyStreamObject);
        // if playing from D2Go create custom Source item
        OfflineSourceItem offlineSourceItem = null;
        // A missing extra reads as -1, and any id up to 0 is ignored, which leaves the online
        // source in place.
        if (intent.hasExtra("D2GoOfflineSourceMetadataId")) {
            int offlineSourceMetadataId = intent.getIntExtra("D2GoOfflineSourceMetadataId", -1);
            if (offlineSourceMetadataId > 0) {
                D2GoAssetViewable assetViewable = (D2GoAssetViewable) D2GoManager.getInstance(this).GetMetadata(offlineSourceMetadataId);
                try {

                    // On an IOException offlineSourceItem stays null and the stream object's
                    // source is played. On an expired DRM licence, a retry is recorded on
                    // D2GoManager and a licence renewal starts, while this launch also falls back
                    // to the stream object's source.
                    offlineSourceItem = D2GoManager.getInstance(this).GetOfflineContentManager(assetViewable).getOfflineSourceItem();
                } catch (IOException e) {

                } catch (DrmLicenseKeyExpiredException e) {

                    try {

                        D2GoManager.getInstance(this).itemForRetry = assetViewable;
                        D2GoManager.getInstance(this).retryOfflinePlayback = true;
                        D2GoManager.getInstance(this).GetOfflineContentManager(assetViewable).renewOfflineLicense();

                    } catch (NoConnectionException ex) {
                        // Renewal needs a connection; without one, only this toast is shown.
                        Toast.makeText(this, getText(R.string.NO_CONN_WHEN_RETRY_DW_DRM), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }


        if (offlineSourceItem != null) {
            // create source configuration
            skyPlayer.sourceConfiguration = new SourceConfiguration();
            // The offline item becomes the only source item, and the configuration is attached
            // before the view is built from playerConfiguration.
            skyPlayer.sourceConfiguration.addSourceItem(offlineSourceItem);
            skyPlayer.playerConfiguration.setSourceConfiguration(skyPlayer.sourceConfiguration);
        }

        // Must come before the view is created below, because the view reads its UI files from
        // skyPlayer.playerConfiguration.
        setPlayerStyleConfiguration();

        // Create player based on the previously created configuration
        BitmovinPlayerView  bitmovinPlayerView = new BitmovinPlayerView(this, skyPlayer.playerConfiguration );



        // The view fills its parent and is inserted at index 0, ahead of any children the root
        // layout already has.
        bitmovinPlayerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        playerRootLayout = findViewById(R.id.player_view);
        playerRootLayout.addView(bitmovinPlayerView, 0);

        // Gives skyPlayer its player and view; the PiP handler, Youbora adapter, message handler
        // and listeners below read skyPlayer.bitmovinPlayer or bitmovinPlayerView, so they must
        // stay after this call.
        skyPlayer.initializePlayer(bitmovinPlayerView);

        initYoubora();

        // Set a custom PiP handler: the view offers picture-in-picture only once it has one.
        DefaultPictureInPictureHandler pipHandler = new DefaultPictureInPictureHandler(this, skyPlayer.bitmovinPlayer);
        skyPlayer.bitmovinPlayerView.setPictureInPictureHandler(pipHandler);

        skyPlayer.loadSource();
        //create Custom Message Handler


        initCustomMessageHandler();
        // The cast manager keeps a context; it is refreshed here and again in every onResume.
        BitmovinCastManager.getInstance().updateContext(this);

        // if player is launched from d2go we dont allow casting
        if (offlineSourceItem == null)
            skyPlayer.initCast();

        // Listeners are added only after initCustomMessageHandler, because several of them send
        // messages through customMessageHandler.
        addEventListener();

        super.onCreate(savedInstanceState);

        // The panel gets the language and skyPlayer before any panel URL can be loaded into it.
        playerRightPanWebView = findViewById(R.id.playerRightPanWebView);
        playerRightPanWebView.language = portalLanguage;
        playerRightPanWebView.skyPlayer = skyPlayer;

        isRightPanWebViewVisible = false;

        hideNavigationAndStatusBar();
        playerRightPanWebView.setActivity(this);

        // hide navigation every 5 seconds
        // The runnable re-posts itself every 5000 ms, so bars revealed by the user are hidden
        // again, until onDestroy removes it.
        hideBarsHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideNavigationAndStatusBar();
                hideBarsHandler.postDelayed(this, 5000);
            }
        }, 5000);
    }

    /**
     * Configure Player UI
     */
    private void setPlayerStyleConfiguration() {
        // Points the player's web UI script and stylesheet at files packaged in the app's assets
        // folder.
        String BMPlayerUiCss = "file:///android_asset/".concat("bitmovinplayer-ui.min.css");
        String BMPlayerUiJs = "file:///android_asset/".concat("bitmovinplayer-ui.min.js");
        StyleConfiguration styleConfig = new StyleConfiguration();
        styleConfig.setPlayerUiJs(BMPlayerUiJs);
        styleConfig.setPlayerUiCss(BMPlayerUiCss);
        skyPlayer.playerConfiguration.setStyleConfiguration(styleConfig);
    }

    /**
     * Custom Message Handler for communication between Player UI and this activity
     */
    private void initCustomMessageHandler() {

        // The page calls each @JavascriptInterface method below through CustomMessageHandler. Such
        // calls run on a WebView background thread, so the methods that touch views or the player
        // post their work to the main thread. Every method returns null.
        Object javaObject = new Object() {

            /**
             * close player from UI Player
             */
            @JavascriptInterface
            public String closePlayer(String data) {

                // Only DTGO content reports progress back to the caller; the other content types
                // just finish without setting a result.
                Log.i("myLog", "closePlayer");

                //return data from opened activity if initialized with startActivityForResult
                if (skyPlayer.streamObject.contentType == ContentType.DTGO) {
                    long currentPosition = skyPlayer.getCurrentPosition();
                    double percentage = currentPosition * 100.0;

                    // round up the percentage watched
                    int percentageWatched = 100;

                    try {
                        // The percentage is rounded to nearest by adding 0.5 before the cast: a
                        // position of 1234 with a duration of 5000 gives 123400 / 5000 = 24.68,
                        // plus 0.5 is 25.18, stored as 25. If the computation throws, the default
                        // of 100 is kept.
                        percentageWatched = (int) (percentage / skyPlayer.getDuration() + 0.5);
                    }
                    catch (Exception e) {}

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.putExtra("percentageWatched", percentageWatched);
                    intent.putExtra("assetId", skyPlayer.streamObject.contentId);
                    intent.putExtra("currentPosition", currentPosition);
                    // Before Ready there is no WatchTracking yet: the stream's languages stand.
                    boolean tracked = skyPlayer.watchTracking != null;
                    intent.putExtra("preferredLng", tracked ? skyPlayer.watchTracking.GetPreferredLng() : skyPlayer.streamObject.preferredLng);
                    intent.putExtra("preferredSubsLng", tracked ? skyPlayer.watchTracking.GetPreferredSubsLng() : skyPlayer.streamObject.preferredSubsLng);
                    setResult(RESULT_OK, intent);
                }

                finish();
                return null;
            }

            /**
             * Player skip button clicked in player ui
             */
            @JavascriptInterface
            public String playerSkipClicked(String data) {

                Log.i("myLog", "playerSkipClicked - " + data);

                return null;
            }

            /**
             * Update Number fo Live in Player UI
             */
            @JavascriptInterface
            public String getNumberLives(String data) {

                // The count is fetched asynchronously, so this method returns before the answer
                // arrives. On success, the "NbLive" value goes back to the web UI through
                // updateNbLive; a malformed body or a failed call changes nothing.
                SkyService.GetNbSkySportActualLive(MobilePlayerActivity.this.getApplicationContext(), portalLanguage, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                        String response = new String(responseBody);

                        try {

                            JSONObject jsonObj = new JSONObject(response);
                            int nbLive = jsonObj.getInt("NbLive");
                            updateNbLive(nbLive);
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                    }
                });
                return null;
            }

            /**
             * Update subtitles settings in player ui
             */
            @JavascriptInterface
            public String updateSubtitleSettings(String data ) {

                // Starts from the stream object's stored colour and size. Each is overwritten only
                // once its JSON key parses, so if "SubtitlesSize" is missing, the new colour
                // already read is kept with the old size.
                String subsColor = skyPlayer.streamObject.preferredSubsColor;
                String subsSize = skyPlayer.streamObject.preferredSubsSize;

                try {

                    JSONObject jsonObj = new JSONObject(data);
                    subsColor = jsonObj.getString("SubtitlesColor");
                    subsSize = jsonObj.getString("SubtitlesSize");

                }
                catch (JSONException e) {

                }

                // Before Ready there is no WatchTracking to name the customer: nothing is saved.
                if (skyPlayer.watchTracking == null)
                    return null;
                // The customer and environment ids from watch tracking tell the service whose
                // preferences to save; the service's answer is ignored whether it succeeds or
                // fails.
                int cstId = skyPlayer.watchTracking.GetCstId();
                int environmentId = skyPlayer.watchTracking.GetEnvironmentId();
                SkyService.SaveUserSubsPreferences(MobilePlayerActivity.this.getApplicationContext(), cstId, environmentId, subsSize, subsColor, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                    }
                });
                return null;
            }

            /**
             * Update audio language in player ui
             */
            @JavascriptInterface
            public String updateLng(String data) {

                // Without watch tracking there is nowhere to store the choice, so nothing happens.
                if (skyPlayer.watchTracking == null)
                    return null;
                // The current preferences are the fallback: if "audio" is missing, both stay as
                // they were. A JSON null for "subs" becomes an empty string, the same value
                // onSubtitleChangedListener stores when subtitles are off.
                String audioLng = skyPlayer.watchTracking.GetPreferredLng();
                String subsLng  = skyPlayer.watchTracking.GetPreferredSubsLng();

                try {

                    JSONObject jsonObj = new JSONObject(data);
                    audioLng = jsonObj.getString("audio");
                    subsLng  = jsonObj.isNull("subs")? "" : jsonObj.getString("subs");
                }
                catch (JSONException e) {

                }

                if ( skyPlayer.watchTracking != null) {
                     skyPlayer.watchTracking.SetPreferredLng(audioLng);
                     skyPlayer.watchTracking.SetPreferredSubsLng(subsLng);
                }

                return null;
            }

            /**
             * Next button in player ui clicked
             */
            @JavascriptInterface
            public String nextEpisodeClicked(String data) {

                // A token-based next stream is resolved and loaded in place through launchStream.
                // Any other next stream is handed back to the caller as a deeplink by unloading
                // the source, which triggers onUnloadListener; this branch runs only when the
                // panel view exists.
                if(skyPlayer.streamObject != null && skyPlayer.streamObject.nextStream != null) {

                    if (skyPlayer.streamObject.nextStream.isToken()){

                        launchStream( skyPlayer.streamObject.nextStream.url, skyPlayer.streamObject.nextStream.withCreateCommand);
                    }
                    else if (playerRightPanWebView != null) {

                        skyPlayer.streamObject.deeplink = skyPlayer.streamObject.nextStream.url;
                        // Called on the page's bridge thread; the player is unloaded on the main thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                skyPlayer.unloadSource();
                            }
                        });
                    }
                }

                return null;
            }

            /**
             * Live Stats button clicked in player UI
             */
            @JavascriptInterface
            public String livestatsClicked(String data) {

                // Each panel button toggles: pressing it while its own panel is open closes the
                // panel, and otherwise the panel opens or switches to that content.
                if (isRightPanWebViewVisible && playerRightPanWebView.sidePanContentType == SidePanContentType.LIVE_STATS)
                    hideSidePan();
                else
                    displaySidePan(SidePanContentType.LIVE_STATS);

                return null;
            }

            /**
             * Episodes button clicked in player ui
             */
            @JavascriptInterface
            public String episodesClicked(String data) {

                // Same toggle as livestatsClicked, here for the episodes panel.
                if (isRightPanWebViewVisible && playerRightPanWebView.sidePanContentType == SidePanContentType.EPISODES)
                    hideSidePan();
                else
                    displaySidePan(SidePanContentType.EPISODES);

                return null;
            }


            /**
             * Zap button clicked in player UI
             */
            @JavascriptInterface
            public String zapClicked(String data) {

                // Same toggle as livestatsClicked, here for the zapping panel.
                if (isRightPanWebViewVisible && playerRightPanWebView.sidePanContentType == SidePanContentType.ZAP_SPORT)
                    hideSidePan();
                else
                    displaySidePan(SidePanContentType.ZAP_SPORT);

                return null;
            }

            /**
             * Zoom button in player ui activated
             */
            @JavascriptInterface
            public String zoomClicked(String data) {

                // Zoom and fit both go through changeScalingMode, which moves the call onto the
                // main thread.
                changeScalingMode(ScalingMode.Zoom);
                return null;
            }

            /**
             * Un Zoom button in player ui activated
             */
            @JavascriptInterface
            public String zoomOutClicked(String data) {

                changeScalingMode(ScalingMode.Fit);
                return null;
            }
        };

        // Wrapping the object and setting it on the player view makes its methods callable from
        // the UI, and also gives the activity sendMessage for talking back to the UI.
        customMessageHandler = new CustomMessageHandler(javaObject);
        skyPlayer.bitmovinPlayerView.setCustomMessageHandler(customMessageHandler);
    }

    /**
     * Change player scaling mode
     * @param scalingMode
     */
    private void changeScalingMode(ScalingMode scalingMode) {
        // Posted to the main thread because the callers are JavaScript bridge methods running on a
        // background thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                skyPlayer.bitmovinPlayerView.setScalingMode(scalingMode);
            }
        });
    }

    /**
     * Launch a Webservice call to L2 nextTokenUrl
     */
    public void launchStream(String manifest, boolean withCreateCommand) {
        // The loader stays visible until the new source loads or playback resumes.
        showLoader();
        // Asks the service for a stream for the given manifest, passing the device id from
        // Utils.getUUID and the portal language; the answer is parsed into a SkyStreamObject.
        SkyService.GetStreamUri(this, manifest, Utils.getUUID(this), "SKY", withCreateCommand, true, portalLanguage, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                String response = new String(responseBody);

                try {

                    final SkyStreamObject streamObject = new SkyStreamObject(response);

                    // Streams switch only on a "SUCCESS" return code and only while the activity
                    // is not finishing; any other code, a parse error or a failed call is only
                    // logged or ignored.
                    if (streamObject.returnCode.equals("SUCCESS")) {

                        if (! MobilePlayerActivity.this.isFinishing()) {
                            // Player calls run on the main thread: the current stream is paused,
                            // then the new stream object replaces the sources and is loaded into
                            // the same player.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Pause current stream ..
                                    skyPlayer.bitmovinPlayer.pause();

                                    // launch next stream

                                    skyPlayer.initializeSources(streamObject);
                                    // The new source's load event later hides the loader shown at
                                    // the start of launchStream.
                                    skyPlayer.loadSource();

                                }
                            });
                        }
                    }
                }
                catch (JSONException e) {
                    Log.e("myLog", "JSONException : " + e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.e("myLog", "WebService failure : " + error.getMessage());
            }
        });
    }

    /**
     * Display side pan
     * @param sidePanContentType
     */
    private void displaySidePan(SidePanContentType sidePanContentType) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // The local base address comes from UrlHelper.formatLocalAddress, whose last
                    // flag is set only in the DEV_PHOENIX environment.
                    String baseAddress = UrlHelper.formatLocalAddress("http://[ADRESS_IP]:[PORT]/",  true, UrlHelper.forcedAppEnvironment == AppEnvironment.DEV_PHOENIX);

                    // Host replacement below happens only in the DEV environment, where the public
                    // host prefix of each panel URL is swapped for the local base address.
                    boolean devMode = UrlHelper.forcedAppEnvironment == AppEnvironment.DEV  ? true : false;

                    String urlToLoad = null;

                    // Each panel type reads its own URL field from the stream object.
                    switch (sidePanContentType) {
                        case LIVE_STATS: {
                            urlToLoad = skyPlayer.streamObject.statsUrl;
                            if (devMode)
                                urlToLoad = urlToLoad.replace("https://sport.streaming.example/", baseAddress);
                        }
                            break;
                        case EPISODES: {
                            urlToLoad = skyPlayer.streamObject.episodesPanelUrl;
                            if (devMode)
                                urlToLoad = urlToLoad.replace("https://show.streaming.example/", baseAddress).replace("https://store.streaming.example/", baseAddress);
                        }
                            break;
                        case ZAP_SPORT: {
                            urlToLoad = skyPlayer.streamObject.zappingPanelUrl;
                            if (devMode)
                                urlToLoad = urlToLoad.replace("https://sport.streaming.example/", baseAddress);
                        }
                            break;
                    }

                    // An empty or missing URL closes the panel instead of showing an empty page,
                    // and the player returns to full width.
                    if (urlToLoad != null && !urlToLoad.equals("")) {

                        // The player shrinks to 60% only when the panel first opens; switching
                        // from one panel to another keeps the current split.
                        if (!isRightPanWebViewVisible) {
                            resizePlayer(60);
                            isRightPanWebViewVisible = true;
                        }
                        playerRightPanWebView.loadUrl(sidePanContentType, urlToLoad);
                        playerRightPanWebView.setVisibility(View.VISIBLE);
                    }
                    else {
                        if ( isRightPanWebViewVisible) {
                            resizePlayer(100);
                            isRightPanWebViewVisible = false;
                        }
                    }
                }
            });
        }
        catch (Exception e){
            Log.e("myLog", e.getLocalizedMessage());
        }
    }

    /**
     * Hide right side pan, resize player to 100
     */
    private void hideSidePan() {
        try {
            if (!isFinishing()) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resizePlayer(100);
                        isRightPanWebViewVisible = false;
                        playerRightPanWebView.setVisibility(View.GONE);
                    }
                });
            }
        }
        catch (Exception e){
            Log.e("myLog", e.getLocalizedMessage());
        }
    }

    /**
     * Splits the root layout's measured width between player and panel in integer arithmetic: at
     * 60 with a width of 1000 px, the player gets 1000 - (40 * 1000) / 100 = 600 and the panel
     * 1000 - 600 = 400. At 100, the player matches its parent and the panel is hidden, its width
     * left as it was. The split depends on the root layout having been measured.
     */
    private void resizePlayer(int percent) {

        ViewGroup.LayoutParams playerLayoutParams = skyPlayer.bitmovinPlayerView.getLayoutParams();
        ViewGroup.LayoutParams panLayoutParams = playerRightPanWebView.getLayoutParams();

        if (percent == 100) {

            playerLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            playerRightPanWebView.setVisibility(View.GONE);
        } else {

            int totalWidth = playerRootLayout.getMeasuredWidth();
            playerLayoutParams.width = totalWidth - ((100 - percent) * totalWidth)/100;
            panLayoutParams.width = totalWidth - playerLayoutParams.width;
            playerRightPanWebView.setVisibility(View.VISIBLE);
        }

        // The layout params are set again so that both views lay out with the new widths.
        playerRightPanWebView.setLayoutParams(panLayoutParams);
        skyPlayer.bitmovinPlayerView.setLayoutParams(playerLayoutParams);
    }

    /**
     * Sends the full stream template only when a stream object with a content type exists, and a
     * language-only template otherwise; the panel's visibility is part of the full template.
     */
    private void setPlayerTemplate() {

        BMPlayerTemplate playerTemplate = null;
        if (skyPlayer.streamObject != null && skyPlayer.streamObject.contentType != null)
            playerTemplate = new BMPlayerTemplate(skyPlayer.streamObject, portalLanguage, isRightPanWebViewVisible);
        else
            playerTemplate =  new BMPlayerTemplate(portalLanguage);

        customMessageHandler.sendMessage("SetTemplate", playerTemplate.ToJson().toString());
    }

    private void updateNbLive(int nbLive) {
        customMessageHandler.sendMessage("UpdateNumberLives", nbLive + "");
    }

    private void togglePlayerOverlay() {
        customMessageHandler.sendMessage("TogglePlayerOverlay", null);
    }

    private void showLoader() {
        // The web UI's "toggleLoader" handler receives "show" here and "hide" in hideLoader.
        customMessageHandler.sendMessage("toggleLoader", "show");
    }

    private void hideLoader() {
        customMessageHandler.sendMessage("toggleLoader", "hide");
    }

    /**
     *  When player is full screen hide the NavigationAndStatusBar
     */
    private void hideNavigationAndStatusBar() {
        // Hide system UI and navigation bar
        int uiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // Immersive sticky mode lets a swipe reveal the bars only for a moment. The layout flags
        // lay the content out as if the bars were always hidden, so it does not shift when they
        // appear.
        getWindow().getDecorView().setSystemUiVisibility(uiVisibility);
    }

    /**
     * Handle PiP changes.
     */
    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, @NonNull Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        ActionBar actionbar = this.getSupportActionBar();
        // Entering PiP hides the action bar and any open side panel so that the small window holds
        // only video. Leaving PiP shows the action bar again but does not reopen the panel.
        if (isInPictureInPictureMode) {
            if (actionbar != null) {
                getSupportActionBar().hide();
            }

            if (isRightPanWebViewVisible)
                hideSidePan();
        } else {
            if (actionbar != null) {
                getSupportActionBar().show();
            }
        }
        // The player view is told of the change after the activity has adjusted its own UI.
        skyPlayer.bitmovinPlayerView.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
    }

    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public void onUserLeaveHint() {
    }

    private void addEventListener() {
        // Removing first means repeated calls leave exactly one registration of each listener;
        // onCreate and every onResume call this method.
        removeEventListener();
        skyPlayer.addEventListener();

        // If the player or its view is missing, only skyPlayer's own listeners are managed.
        if (skyPlayer.bitmovinPlayer == null || skyPlayer.bitmovinPlayerView == null)
            return;
        // PiP listeners are attached only where PiP is available; removeEventListener applies the
        // same test, so additions and removals stay paired.
        if ( skyPlayer.bitmovinPlayerView.isPictureInPictureAvailable()) {
            skyPlayer.bitmovinPlayerView.addEventListener(pipExitListener);
            skyPlayer.bitmovinPlayerView.addEventListener(pipEnterListener);
        }
        skyPlayer.bitmovinPlayer.addEventListener(onUnloadListener);
        skyPlayer.bitmovinPlayer.addEventListener(onPausedListener);
        skyPlayer.bitmovinPlayer.addEventListener(onPlayingListener);
        skyPlayer.bitmovinPlayer.addEventListener(onSubtitleChangedListener);
        skyPlayer.bitmovinPlayer.addEventListener(onAudioChangedListener);
        skyPlayer.bitmovinPlayer.addEventListener(onSourceLoadedListener);
        skyPlayer.bitmovinPlayer.addEventListener(onReadyListener);
        skyPlayer.bitmovinPlayer.addEventListener(onCastStartedListener);
    }

    private void removeEventListener() {
        skyPlayer.removeEventListener();

        if (skyPlayer.bitmovinPlayer == null || skyPlayer.bitmovinPlayerView == null)
            return;

        if ( skyPlayer.bitmovinPlayerView.isPictureInPictureAvailable()) {
            skyPlayer.bitmovinPlayerView.removeEventListener(pipExitListener);
            skyPlayer.bitmovinPlayerView.removeEventListener(pipEnterListener);
        }
        skyPlayer.bitmovinPlayer.removeEventListener(onUnloadListener);
        skyPlayer.bitmovinPlayer.removeEventListener(onPausedListener);
        skyPlayer.bitmovinPlayer.removeEventListener(onPlayingListener);
        skyPlayer.bitmovinPlayer.removeEventListener(onSubtitleChangedListener);
        skyPlayer.bitmovinPlayer.removeEventListener(onAudioChangedListener);
        skyPlayer.bitmovinPlayer.removeEventListener(onSourceLoadedListener);
        skyPlayer.bitmovinPlayer.removeEventListener(onReadyListener);
        skyPlayer.bitmovinPlayer.removeEventListener(onCastStartedListener);
    }

    /**
     * This needs to be called when the Activity starts,
     * in order to set the state of the PlayerView.
     */
    @Override
    protected void onStart() {
        skyPlayer.bitmovinPlayerView.onStart();
        super.onStart();
    }

    /**
     * This needs to be called when the Activity resumes,
     * in order to set the state of the PlayerView.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Listeners are re-added on every resume; addEventListener removes the previous
        // registrations first.
        addEventListener();
        BitmovinCastManager.getInstance().updateContext(this);
        skyPlayer.bitmovinPlayerView.onResume();
    }

    /**
     * This needs to be called when the Activity pauses,
     * in order to set the state of the PlayerView.
     */
    @Override
    protected void onPause() {
        // Skipped once after PiP is entered, so playback continues in the small window; the flag
        // is then reset so that later pauses stop the view as usual.
        if (playerShouldPause) {
            skyPlayer.bitmovinPlayerView.onPause();
        }

        playerShouldPause = true;
        super.onPause();
    }

    /**
     * This needs to be called when the Activity is stopped,
     * in order to set the state of the PlayerView.
     */
    @Override
    protected void onStop() {
        skyPlayer.bitmovinPlayerView.onStop();
        super.onStop();
    }

    /**
     * This needs to be called when the Activity is destroyed,
     * in order to set the state of the PlayerView.
     */
    @Override
    protected void onDestroy() {

        // Clears the repeating bar-hiding runnable so that it stops with the activity; watch
        // tracking stops before the source is unloaded and the view is destroyed.
        hideBarsHandler.removeCallbacksAndMessages(null);
        skyPlayer.stopWatchTracking();
        skyPlayer.unloadSource();
        skyPlayer.bitmovinPlayerView.onDestroy();
        super.onDestroy();
    }

    /**
     * Initialize the Youbora analytics plugin
     */
    private void initYoubora() {
        try {
            // A failure while setting up analytics is only logged, and playback goes on without
            // the plugin.
            skyPlayer.youboraPlugin = new Plugin(skyPlayer.getYouboraOptions(), this);
            skyPlayer.youboraPlugin.setAdapter(new CustomBitmovinAdapterForYoubora(skyPlayer.bitmovinPlayer));

        } catch (Exception e) {
            Log.e("myLog", e.getMessage());
        }
    }

    @Override
    public void onKillPlayer(String message) {
        // Called by skyPlayer through killPlayerListener; the message is appended to the localized
        // text before the activity finishes.
        Toast.makeText(this, getText(R.string.killPlayer) + " " + message, Toast.LENGTH_LONG).show();

        finish();
    }
}
