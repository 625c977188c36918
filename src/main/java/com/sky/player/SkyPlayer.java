/*
 * Wraps a Bitmovin player for one stream at a time. It builds the player and source configuration
 * from a SkyStreamObject, registers playback listeners, and feeds Bitmovin Analytics, Youbora and
 * a watch-tracking object. The expected order is the constructor, then initializeSources,
 * initializePlayer, addEventListener and finally loadSource, because the listeners use
 * streamObject and bitmovinPlayer without null checks. On the Ready event, tracking restores the
 * language tracks and the resume position. When tracking is usable it also starts a two-minute
 * main-thread timer that posts position updates until playback finishes or stopWatchTracking runs.
 * Load and unload events attach and detach analytics and start and stop the Youbora session, and
 * an error disables Youbora until the next source load.
 */
package com.sky.player;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bitmovin.analytics.BitmovinAnalytics;
import com.bitmovin.analytics.BitmovinAnalyticsConfig;
import com.bitmovin.analytics.bitmovin.player.BitmovinPlayerCollector;
import com.bitmovin.player.BitmovinPlayer;
import com.bitmovin.player.BitmovinPlayerView;
import com.bitmovin.player.api.event.data.AudioChangedEvent;
import com.bitmovin.player.api.event.data.ErrorEvent;
import com.bitmovin.player.api.event.data.PlayEvent;
import com.bitmovin.player.api.event.data.PlaybackFinishedEvent;
import com.bitmovin.player.api.event.data.ReadyEvent;
import com.bitmovin.player.api.event.data.SeekedEvent;
import com.bitmovin.player.api.event.data.SourceLoadedEvent;
import com.bitmovin.player.api.event.data.SourceUnloadedEvent;
import com.bitmovin.player.api.event.data.StallEndedEvent;
import com.bitmovin.player.api.event.data.SubtitleChangedEvent;
import com.bitmovin.player.api.event.listener.OnAudioChangedListener;
import com.bitmovin.player.api.event.listener.OnErrorListener;
import com.bitmovin.player.api.event.listener.OnPlayListener;
import com.bitmovin.player.api.event.listener.OnPlaybackFinishedListener;
import com.bitmovin.player.api.event.listener.OnReadyListener;
import com.bitmovin.player.api.event.listener.OnSeekedListener;
import com.bitmovin.player.api.event.listener.OnSourceLoadedListener;
import com.bitmovin.player.api.event.listener.OnSourceUnloadedListener;
import com.bitmovin.player.api.event.listener.OnStallEndedListener;
import com.bitmovin.player.api.event.listener.OnSubtitleChangedListener;
import com.bitmovin.player.config.AdaptationConfiguration;
import com.bitmovin.player.config.PlaybackConfiguration;
import com.bitmovin.player.config.PlayerConfiguration;
import com.bitmovin.player.config.RemoteControlConfiguration;
import com.bitmovin.player.config.adaptation.VideoAdaptation;
import com.bitmovin.player.config.adaptation.data.VideoAdaptationData;
import com.bitmovin.player.config.drm.WidevineConfiguration;
import com.bitmovin.player.config.media.DASHSource;
import com.bitmovin.player.config.media.SourceConfiguration;
import com.bitmovin.player.config.media.SourceItem;
import com.bitmovin.player.config.track.AudioTrack;
import com.bitmovin.player.config.track.ForcedSubtitleCallback;
import com.bitmovin.player.config.track.SubtitleTrack;
import com.bitmovin.player.model.buffer.BufferType;
import com.quanora.Utils.ContentType;
import com.quanora.Utils.Utils;
import com.quanora.Utils.YouboraParams;
import com.quanora.services.http.SkyStreamObject;
import com.quanora.services.http.WatchTracking;
import com.npaw.youbora.lib6.plugin.Options;
import com.npaw.youbora.lib6.plugin.Plugin;
import com.sky.player.utility.OnKillPlayerListener;

import org.json.JSONException;
import org.json.JSONObject;

public class SkyPlayer {

    /**
     * Interval of the watch-tracking timer in milliseconds: 120 * 1000 = 120000, that is two
     * minutes, used for every postDelayed of the update task.
     */
    private static int TIMER_WATCHTRACKING = 120 * 1000;

    private Context context;
    public BitmovinPlayerView bitmovinPlayerView;
    public BitmovinPlayer bitmovinPlayer;
    public SkyStreamObject streamObject;
    public PlayerConfiguration playerConfiguration;
    public SourceConfiguration sourceConfiguration;
    private boolean isATvDevice;

    /**
     * Set by every Seeked event and cleared by every StallEnded event, so a seek end is reported
     * to Youbora only after the stall that follows the seek has ended.
     */
    public boolean hasSeekedButNotBuffered;

    /**
     * Public and never assigned in this class; every use here checks it for null first.
     */
    public Plugin youboraPlugin;
    /**
     * Records that Youbora was disabled after an error or a failed load, so the next SourceLoaded
     * event re-enables it before starting a new session.
     */
    public boolean youboraPluginIsDisabled;

    public String portalLanguage;
    private String deviceUuid;

    private BitmovinAnalyticsConfig bitmovinAnalyticsConfig;
    private BitmovinAnalytics bitmovinAnalytics;

    /**
     * Becomes true once loadSource has called play or castVideo without throwing, and false on
     * source unload; pauses do not change it.
     */
    public boolean isPlaying;

    private Handler watchTrackingHandler;
    private boolean useWatchTracking;
    /**
     * True between a successful startWatchTracking and stopWatchTracking. The timer task reads it
     * to decide whether to post itself again, and the Ready listener reads it to avoid setting up
     * twice.
     */
    private boolean watchTrackingStarted = false;
    public WatchTracking watchTracking;
    /**
     * Notified by updateWatchTracking when the tracking data asks for the player to be killed.
     */
    public OnKillPlayerListener killPlayerListener;

    /**
     * Builds only the configuration here; streamObject stays null until initializeSources, and the
     * player object comes later from initializePlayer.
     */
    public SkyPlayer(Context context) {
        this.context = context;
        this.streamObject = null;
        // The device id is passed to every server-backed WatchTracking created in
        // initWatchTracking.
        this.deviceUuid = Utils.getUUID(this.context);

        // Player Configuration
        playerConfiguration = createPlayerConfiguration();

        PlaybackConfiguration playbackConfiguration = playerConfiguration.getPlaybackConfiguration();

        // Tunneled playback is switched on only when Utils reports it for this device; otherwise
        // the library default stays.
        if (Utils.enableTunneledPlayback(context)) {
            playbackConfiguration.setTunneledPlaybackEnabled(true);
        }
        playbackConfiguration.setForcedSubtitleCallback(forcedSubtitleCallback);

        playerConfiguration.setPlaybackConfiguration(playbackConfiguration);

        this.isPlaying = false;
    }

    /**
     * Enables rebuffering and preload in the adaptation settings; the constructor then edits the
     * playback configuration of the object returned here.
     */
    private PlayerConfiguration createPlayerConfiguration() {
        AdaptationConfiguration adapt = new AdaptationConfiguration();
        adapt.setAllowRebuffering(true);
        adapt.setPreload(true);
        PlayerConfiguration playerConfiguration = new PlayerConfiguration();
        playerConfiguration.setAdaptationConfiguration(adapt);
        return playerConfiguration;
    }

    private VideoAdaptation videoAdaptationListener = new VideoAdaptation() {
        @Override
        public String onVideoAdaptation(VideoAdaptationData videoAdaptationData) {
            return videoAdaptationData.getSuggested();
        }
    };

    /**
     * A subtitle track counts as forced when its first role has the value "main"; tracks with no
     * roles or a null first role are not forced. Example: roles [main, caption] gives true, and
     * [caption, main] gives false, since only index 0 is checked.
     */
    private ForcedSubtitleCallback forcedSubtitleCallback = new ForcedSubtitleCallback() {
        @Override
        public boolean isForcedSubtitle(SubtitleTrack subtitleTrack) {
            if (!subtitleTrack.getRoles().isEmpty() && subtitleTrack.getRoles().get(0) != null &&
                    subtitleTrack.getRoles().get(0).getValue().equals("main")) {
                return true;
            }
            return false;
        }
    };

    /**
     * The only place sourceConfiguration is built, so it must run before loadSource. Any return
     * code other than "SUCCESS" replaces only streamObject and leaves sourceConfiguration and
     * useWatchTracking as they were.
     */
    public void initializeSources(SkyStreamObject streamObject)
    {
        this.streamObject = streamObject;

        if(streamObject.returnCode.equals("SUCCESS")) {
            // Watch tracking is used only on non-TV devices and never for trailers or DTGO
            // content; this flag gates start, update, stop and both language setters.
            useWatchTracking = !Utils.isATVDevice(context)
                    && this.streamObject.contentType != ContentType.TRAILER
                    && this.streamObject.contentType != ContentType.DTGO;

            // DTGO content gets no source configuration from this method, so any earlier one stays
            // in place.
            if(this.streamObject.contentType != ContentType.DTGO) {
                // Main Stream
                sourceConfiguration = new SourceConfiguration();
                SourceItem mainSource = new SourceItem(new DASHSource(this.streamObject.getMainStream().url));
                mainSource.setTitle(this.streamObject.streamTitle);
                mainSource.setDescription(this.streamObject.streamSubtitle);

                // imageUrl must not be null; an empty string means the source gets no poster.
                if (!this.streamObject.imageUrl.equals("")) {
                    mainSource.setPosterImage(this.streamObject.imageUrl, false);
                }

                // DRM
                if (this.streamObject.getMainStream().isDrmized()) //Widevine, security level L3
                {
                    // Protected streams get a Widevine configuration with the stream's license
                    // URL, asking for security level L3.
                    String licenseUrl = this.streamObject.getMainStream().licenseUrl;
                    WidevineConfiguration drmConfiguration = new WidevineConfiguration(licenseUrl);
                    drmConfiguration.setPreferredSecurityLevel("L3");
                    mainSource.addDRMConfiguration(drmConfiguration);
                }

                sourceConfiguration.addSourceItem(mainSource);
                // The source is stored both in the field used by loadSource and in the player
                // configuration.
                playerConfiguration.setSourceConfiguration(sourceConfiguration);
            }
        }
    }

    public void initializePlayer(BitmovinPlayerView bitmovinPlayerView)
    {
        // BitmovinPlayer
        this.bitmovinPlayerView = bitmovinPlayerView;
        // The view must already hold its player. Analytics is set up at once, so its stream fields
        // are filled here only if initializeSources ran first; otherwise they are filled on the
        // next SourceLoaded event.
        this.bitmovinPlayer = bitmovinPlayerView.getPlayer();
        this.initializeAnalytics();
    }

    public void initializeAnalytics()
    {
        if(this.bitmovinPlayer != null) {

            ApplicationInfo ai = null;
            try {
                // Both license keys come from the application manifest meta-data. If the package
                // lookup fails, ai stays null and no analytics is created.
                ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
            }

            String playerLicenseKey = null;
            String analyticsLicenseKey = null;

            if(ai != null)
            {
                playerLicenseKey = ai.metaData.getString("BITMOVIN_PLAYER_LICENSE_KEY");
                analyticsLicenseKey = ai.metaData.getString("BITMOVIN_ANALYTICS_LICENSE_KEY");
            }

            // Analytics is created only when both keys exist; otherwise bitmovinAnalytics stays
            // null and the load and unload listeners skip it.
            if(playerLicenseKey != null && analyticsLicenseKey != null) {
                bitmovinAnalyticsConfig = new BitmovinAnalyticsConfig(analyticsLicenseKey, playerLicenseKey);
                bitmovinAnalytics = new BitmovinPlayerCollector(bitmovinAnalyticsConfig, context);
                this.initDatasForBitmovinAnalytics();
                ((BitmovinPlayerCollector)bitmovinAnalytics).attachPlayer(this.bitmovinPlayer);
            }
        }
    }

    /**
     * Copies the Youbora parameters of the current stream into the analytics config.
     * CustomDimensions must hold at least one entry, since index 0 is read. It runs at creation
     * and again on each SourceLoaded, so a new stream object's data replace the old ones.
     */
    private void initDatasForBitmovinAnalytics() {
        if(this.streamObject != null && this.streamObject.youboraParams != null) {
            YouboraParams youboraParams = this.streamObject.youboraParams;
            bitmovinAnalyticsConfig.setTitle(youboraParams.Title);
            bitmovinAnalyticsConfig.setCdnProvider(youboraParams.Cdn);
            bitmovinAnalyticsConfig.setCustomUserId(youboraParams.UserName);
            bitmovinAnalyticsConfig.setIsLive(youboraParams.IsLive);
            bitmovinAnalyticsConfig.setVideoId(youboraParams.ContentId);
            bitmovinAnalyticsConfig.setMpdUrl(this.streamObject.getMainStream().url);
            bitmovinAnalyticsConfig.setCustomData1(youboraParams.CustomDimensions.get(0));
        }
    }

    /**
     * DTGO builds its WatchTracking here, without the server, and only restores the position and
     * keeps the languages, never starting the timer.
     * Other content is set up once; watchTrackingStarted stays false when tracking was not usable,
     * so a later Ready event runs the setup again.
     */
    public OnReadyListener onReadyListener = new OnReadyListener() {
        @Override
        public void onReady(ReadyEvent event) {
            if(streamObject.contentType == ContentType.DTGO) {
                try {
                    watchTracking = new WatchTracking();
                    // The stored tracking string is parsed as JSON and its CurrentPosition is
                    // taken in milliseconds, the unit initCurrentPositionFromWatchTracking
                    // compares against; a malformed string or missing key throws and the restore
                    // is skipped without a seek.
                    watchTracking.SetCurrentPosition(new JSONObject(streamObject.watchTracking).getLong("CurrentPosition"));
                    watchTracking.SetPreferredLng(streamObject.preferredLng);
                    watchTracking.SetPreferredSubsLng(streamObject.preferredSubsLng);
                    initCurrentPositionFromWatchTracking();
                } catch (JSONException e) { }
            }
            else if(!watchTrackingStarted)
            {
                initWatchTracking();
            }
        }
    };

    private OnPlayListener onPlayListener = new  OnPlayListener() {
        @Override
        public void onPlay(PlayEvent event) {
            // Each Play event sets the forward buffer target to 16 seconds of media.
            bitmovinPlayer.getBuffer().setTargetLevel(BufferType.FORWARD_DURATION, 16d); // Sec
        }
    };

    private OnPlaybackFinishedListener onPlaybackFinishedListener = new  OnPlaybackFinishedListener() {
        @Override
        public void onPlaybackFinished(PlaybackFinishedEvent event) {
            // Stop is sent only when the timer was started, so finishing a DTGO or untracked
            // stream makes no Stop call.
            if(watchTrackingStarted)
            {
                stopWatchTracking();
            }
        }
    };

    private OnSubtitleChangedListener onSubtitleChangedListener = new  OnSubtitleChangedListener() {
        @Override
        public void onSubtitleChanged(SubtitleChangedEvent event) {
            // Returns at once when useWatchTracking is false, so subtitle changes are remembered
            // only for tracked content.
            setWatchTrackingSubsLng();
        }
    };

    private OnAudioChangedListener onAudioChangedListener = new  OnAudioChangedListener() {
        @Override
        public void onAudioChanged(AudioChangedEvent event) {
            // Returns at once when useWatchTracking is false, so audio changes are remembered only
            // for tracked content.
            setWatchTrackingAudioLng();
        }
    };

    public OnErrorListener onErrorListener = new OnErrorListener() {
        @Override
        public void onError(ErrorEvent errorEvent) {
            if (youboraPlugin != null) {
                youboraPlugin.disable();
                // The flag lets onLoadListener re-enable the plugin when the next source loads.
                youboraPluginIsDisabled = true;
            }
            bitmovinPlayer.unload();
        }
    };

    public OnSourceUnloadedListener onUnloadListener = new OnSourceUnloadedListener() {
        @Override
        public void onSourceUnloaded(SourceUnloadedEvent event) {
            // Analytics is detached on every unload and attached again in onLoadListener, so the
            // collector follows one loaded source at a time.
            if (bitmovinAnalytics != null)
            {
                bitmovinAnalytics.detachPlayer();
            }
            if(youboraPlugin != null) {
                youboraPlugin.fireStop();
            }
            isPlaying = false;
        }
    };

    public OnSeekedListener onSeekedListener = new OnSeekedListener() {
        @Override
        public void onSeeked(SeekedEvent event) {
            hasSeekedButNotBuffered = true;
        }
    };

    public OnStallEndedListener onStallEndedListener = new OnStallEndedListener() {
        @Override
        public void onStallEnded(StallEndedEvent stallEndedEvent) {
            // A stall that follows a seek means the seek has finished buffering, so only then is a
            // seek end sent to the Youbora adapter; a stall with no seek before it only clears the
            // flag.
            if(hasSeekedButNotBuffered)
            {
                if (youboraPlugin != null && youboraPlugin.getAdapter() != null) {
                    youboraPlugin.getAdapter().fireSeekEnd();
                }

            }
            // Cleared on every stall end, so a single seek reports at most once.
            hasSeekedButNotBuffered = false;
        }
    };

    public OnSourceLoadedListener onLoadListener = new OnSourceLoadedListener() {
        @Override
        public void onSourceLoaded(SourceLoadedEvent event) {
            // Refills the analytics fields from the current streamObject before attaching again,
            // because the unload listener detached the player.
            if (bitmovinAnalytics != null && bitmovinAnalyticsConfig != null) {
                initDatasForBitmovinAnalytics();
                ((BitmovinPlayerCollector)bitmovinAnalytics).attachPlayer(bitmovinPlayer);
            }

            // Each load starts a new Youbora session: the plugin is re-enabled if an error
            // disabled it, its options are rebuilt from the current streamObject, and then
            // fireInit is called.
            if(youboraPlugin != null) {
                if(youboraPluginIsDisabled) {
                    youboraPlugin.enable();
                    youboraPluginIsDisabled = false;
                }
                youboraPlugin.setOptions(getYouboraOptions());
                youboraPlugin.fireInit();
            }
        }
    };

    public void loadSource()
    {
        // Does nothing until initializeSources has built a source. The previous source is unloaded
        // first, which runs the unload listener, and then the new one is loaded.
        if(sourceConfiguration != null) {
            try {
                unloadSource();
                bitmovinPlayer.load(sourceConfiguration);
                // Plays locally, or sends the video to the cast receiver when a cast session is
                // active.
                if (!bitmovinPlayer.isCasting()) {
                    bitmovinPlayer.play();
                } else {
                    bitmovinPlayer.castVideo();
                }
                isPlaying = true;
            } catch (Exception e) {
                // Any exception disables Youbora until the next SourceLoaded event and is logged;
                // isPlaying keeps its former value.
                if (youboraPlugin != null) {
                    youboraPlugin.disable();
                    youboraPluginIsDisabled = true;
                }
                Log.e("myLog", e.getLocalizedMessage());
            }
        }
    }

    /**
     * Needs initializePlayer to have run, since bitmovinPlayer is not checked for null here.
     */
    public void unloadSource() {
        bitmovinPlayer.unload();
    }

    public long getCurrentPosition() {
        // The player reports seconds as a double; the value is scaled to milliseconds and
        // truncated. For example, 12.3456 s becomes 12345 ms, the unit watch tracking and the
        // resume check use.
        return (long) (bitmovinPlayer.getCurrentTime()*1000);
    }

    public long getDuration() {
        // Same conversion as getCurrentPosition: for example, a duration of 3600.0 s becomes
        // 3600000 ms.
        return (long) (bitmovinPlayer.getDuration()*1000);
    }

    public void addEventListener() {
        // Removing first means repeated calls leave each listener registered once; nothing is
        // registered while the player is not yet set.
        removeEventListener();

        if (bitmovinPlayer == null) {
            return;
        }

        bitmovinPlayer.addEventListener(onReadyListener);
        bitmovinPlayer.addEventListener(onPlayListener);
        bitmovinPlayer.addEventListener(onPlaybackFinishedListener);
        bitmovinPlayer.addEventListener(onAudioChangedListener);
        bitmovinPlayer.addEventListener(onSubtitleChangedListener);
        bitmovinPlayer.addEventListener(onErrorListener);
        bitmovinPlayer.addEventListener(onLoadListener);
        bitmovinPlayer.addEventListener(onUnloadListener);
        bitmovinPlayer.addEventListener(onSeekedListener);
        bitmovinPlayer.addEventListener(onStallEndedListener);
    }

    public void removeEventListener() {

        if (bitmovinPlayer == null) {
            return;
        }

        bitmovinPlayer.removeEventListener(onReadyListener);
        bitmovinPlayer.removeEventListener(onPlayListener);
        bitmovinPlayer.removeEventListener(onPlaybackFinishedListener);
        bitmovinPlayer.removeEventListener(onAudioChangedListener);
        bitmovinPlayer.removeEventListener(onSubtitleChangedListener);
        bitmovinPlayer.removeEventListener(onErrorListener);
        bitmovinPlayer.removeEventListener(onLoadListener);
        bitmovinPlayer.removeEventListener(onUnloadListener);
        bitmovinPlayer.removeEventListener(onSeekedListener);
        bitmovinPlayer.removeEventListener(onStallEndedListener);
    }

    public void initCast() {
        RemoteControlConfiguration remoteControlConfiguration = new RemoteControlConfiguration();
        String url = "";

        // Picks the receiver stylesheet by environment: SKY_STORE and SKY_SHOW each have their
        // own, while SKY_SPORT, SKY and every other environment share the sport stylesheet.
        switch (Utils.getEnvironment(context)) {
            case SKY_STORE:
                url = context.getResources().getString(R.string.chromecast_store_css_url);
                break;
            case SKY_SHOW:
                url = context.getResources().getString(R.string.chromecast_show_css_url);
                break;
            case SKY_SPORT:
                url = context.getResources().getString(R.string.chromecast_sport_css_url);
                break;
            case SKY:
                url = context.getResources().getString(R.string.chromecast_sport_css_url);
                break;
            default:
                url = context.getResources().getString(R.string.chromecast_sport_css_url);
                break;
        }
        remoteControlConfiguration.setReceiverStylesheetUrl(url);
        playerConfiguration.setRemoteControlConfiguration(remoteControlConfiguration);
    }

    /**
     * Called only from the Ready listener. The WatchTracking object must exist before the track
     * and position restores read it, and the handler must exist before startWatchTracking posts to
     * it.
     */
    private void initWatchTracking() {

        try {
            if(!useWatchTracking
                    || streamObject.watchTracking == null
                    || streamObject.watchTracking.equals("")) {
                this.watchTracking = new WatchTracking();
            }
            else {
                this.watchTracking = new WatchTracking(this.context, this.streamObject.watchTracking, deviceUuid);
                initTracksFromWatchTracking();
                initCurrentPositionFromWatchTracking();

                // Bound to the main looper, so the timer task runs on the main thread, which is
                // where the player listeners run.
                watchTrackingHandler = new Handler(Looper.getMainLooper());
                startWatchTracking();
            }
        }
        catch (JSONException ex) {
            // A JSONException from the WatchTracking constructor is logged and leaves the earlier
            // watchTracking value in place, with no restore and no timer.
            Log.e("myLog", "SkyPlayer-MainActivity-initWatchTracking JSONException: " + ex.getMessage());
        }
    }

    private void startWatchTracking() {
        if(!useWatchTracking) return;

        boolean isWatchTrackingUsable = this.watchTracking != null && this.watchTracking.IsUsable();
        if (isWatchTrackingUsable) {
            // A failure in Start is ignored. The flag is still set and the first update is posted
            // 120000 ms later, so updates continue even if Start threw.
            try { watchTracking.Start(getCurrentPosition(), getDuration()); } catch(Exception ex) {}
            watchTrackingStarted = true;
            watchTrackingHandler.postDelayed(watchTrackingTask, TIMER_WATCHTRACKING);
        }
    }

    public void updateWatchTracking() {
        if(!useWatchTracking) return;

        boolean isWatchTrackingUsable = this.watchTracking != null && this.watchTracking.IsUsable();
        if(isWatchTrackingUsable)
        {
            // If the tracking data asks to kill the player and a listener is set, the listener
            // receives the reason and no position update is sent; without a listener, the update
            // below still runs.
            if(this.watchTracking.GetKillPlayer()) {
                if(this.killPlayerListener != null) {
                    this.killPlayerListener.onKillPlayer(this.watchTracking.GetKillPlayerReason());
                    return;
                }
            }

            // The position is sent only when the tracking data reports an update is due; Update
            // errors are ignored and the timer keeps running.
            if (this.watchTracking.GetDoUpdate()) {
                try { this.watchTracking.Update(getCurrentPosition()); } catch (Exception ignored) { }
            }
        }
    }

    public void stopWatchTracking() {
        if(!useWatchTracking) return;

        boolean isWatchTrackingUsable = this.watchTracking != null && this.watchTracking.IsUsable();
        if (isWatchTrackingUsable) {
            // Stop is sent once per start. Removing the callbacks cancels the pending task, and
            // clearing the flag keeps a task already running from posting itself again.
            if (watchTrackingStarted) {
                try { watchTracking.Stop(getCurrentPosition()); } catch (Exception ex) {}
                watchTrackingHandler.removeCallbacks(watchTrackingTask);
                watchTrackingStarted = false;
            }
        }
    }

    /**
     * Runs every 120000 ms on the main looper while watchTrackingStarted is true. Each run posts
     * the next one, so one chain runs per start.
     */
    Runnable watchTrackingTask = new Runnable() {
        @Override
        public void run() {
            if (watchTrackingStarted) {
                updateWatchTracking();
                watchTrackingHandler.postDelayed(this, TIMER_WATCHTRACKING);
            }
        }
    };

    private void initCurrentPositionFromWatchTracking() {
        // Resume applies to DTGO content always and to movies only when tracking is usable; other
        // content types start from the beginning.
        if(streamObject.contentType == ContentType.DTGO ||
                (streamObject.contentType == ContentType.MOVIE && watchTracking.IsUsable()))
        {
            long seekTime = watchTracking.GetCurrentPosition();
            long delta = 1 * 120 * 1000;
            // Both the position and the duration are in milliseconds, and seek takes whole seconds
            // after integer division. With a duration of 3600000: a position of 90000 is within
            // the first two minutes, so there is no seek. A position of 1800500 seeks to 1800. A
            // position of 3500000 leaves only 100000 to the end, so there is no seek.
            if (seekTime > delta && this.getDuration() - seekTime > delta) {
                bitmovinPlayer.seek(seekTime / 1000);
            }
        }
    }

    /**
     * Tracks are matched by language (as the preferences are stored), ignoring case; the first match wins, and without one the
     * player's default stays.
     */
    private void initTracksFromWatchTracking() {
        // Preferred audio
        if(watchTracking.GetPreferredLng() != null && !watchTracking.GetPreferredLng().equals("")) {
            // Only the tracks the player lists at Ready time are searched.
            AudioTrack[] allAudios = bitmovinPlayer.getAvailableAudio();
            for (int i = 0; i < allAudios.length; i++) {
                if (watchTracking.GetPreferredLng().equalsIgnoreCase(allAudios[i].getLanguage())) {
                    bitmovinPlayer.setAudio(allAudios[i].getId());
                    break;
                }
            }
        }

        // Preferred subtitle
        if(watchTracking.GetPreferredSubsLng() != null && !watchTracking.GetPreferredSubsLng().equals("")) {
            SubtitleTrack[] allSubtitles = bitmovinPlayer.getAvailableSubtitles();
            for (int i = 0; i < allSubtitles.length; i++) {
                if (watchTracking.GetPreferredSubsLng().equalsIgnoreCase(allSubtitles[i].getLanguage())) {
                    bitmovinPlayer.setSubtitle(allSubtitles[i].getId());
                    break;
                }
            }
        }
    }

    private void setWatchTrackingSubsLng() {
        if(!useWatchTracking) return;

        // With no subtitle selected, an empty language is stored, which clears the preference.
        String preferredSubtitleLnG = bitmovinPlayer.getSubtitle() != null ? bitmovinPlayer.getSubtitle().getLanguage() : "";
        if(this.watchTracking != null) {
            this.watchTracking.SetPreferredSubsLng(preferredSubtitleLnG);
        }
    }

    private void setWatchTrackingAudioLng() {
        if(!useWatchTracking) return;

        // With no audio track, the stored audio language is left as it was.
        if(bitmovinPlayer.getAudio() != null) {
            if (this.watchTracking != null ) {
                this.watchTracking.SetPreferredLng(bitmovinPlayer.getAudio().getLanguage());
            }
        }
    }

    public Options getYouboraOptions() {
        // The account code is always set from resources; every other field is set only when the
        // stream has Youbora parameters, and CustomDimensions must then hold at least one entry.
        Options options = new Options();
        options.setAccountCode(this.context.getString(R.string.youbora_account_code));

        if(this.streamObject != null && this.streamObject.youboraParams != null) {

            YouboraParams youboraParams = this.streamObject.youboraParams;

            options.setUsername(youboraParams.UserName);
            options.setContentTitle(youboraParams.Title);
            options.setContentIsLive(youboraParams.IsLive);
            options.setContentCdn(youboraParams.Cdn);
            options.setContentTvShow(youboraParams.ContentTvShow);
            options.setContentSeason(youboraParams.ContentSeason);
            options.setContentEpisodeTitle(youboraParams.ContentEpisodeTitle);
            options.setContentChannel(youboraParams.Channel);
            options.setContentId(youboraParams.ContentId);
            options.setContentType(youboraParams.Type);
            options.setContentGenre(youboraParams.Genre);
            options.setContentLanguage(youboraParams.Language);
            options.setContentPlaybackType(youboraParams.PlaybackType);
            options.setContentDrm(youboraParams.Drm);
            options.setContentCustomDimension1(youboraParams.CustomDimensions.get(0));
            options.setContentIsLiveNoSeek(youboraParams.IsLiveNoSeek);

            options.setAppName(youboraParams.AppName);

            // The defaults describe a phone; TV devices switch both the type and the code below.
            String deviceType = "Android Mobile";
            String deviceCode = "AndroidPhone";

            if (Utils.isATVDevice(context)) {
                deviceType = "Android TV";
                deviceCode = "AndroidTV";

                // The box checks are tried in order and only the first match appends a suffix;
                // just one branch also replaces the device code.
                if(Utils.isSkyBox()) {
                    deviceType += " (Sky Stick)";
                }
                else if(Utils.isSwisscomBox()) {
                    deviceType += " (Swisscom Box)";
                    deviceCode = "SwisscomSTB";
                }
                else if(Utils.isAviqBox()) {
                    deviceType += " (Aviq)";
                }
                else if(Utils.isQuickline()){
                    deviceType += " (Quickline)";
                }
            }
            options.setDeviceType(deviceType);
            options.setDeviceCode(deviceCode);

            try {
                // The version name comes from the package info; if the lookup fails, the release
                // version stays unset.
                options.setAppReleaseVersion(this.context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
            } catch (PackageManager.NameNotFoundException e) {
            }

            options.setUserType(youboraParams.UserType);
        }

        return options;
    }
}
