/*
 * Hosts a WebView portal and routes deep links to native playback or navigation. onCreate runs
 * init, which loads the saved partner, language and environment settings, finds and configures the
 * web view, handles the token and tokenType fields through initDeepLink, and then tags the user
 * agent. Stream deep links call HollyStarService asynchronously. Each reply is parsed into a
 * HollyStreamObject, turned into a SkyStreamObject by buildPlayer and passed to
 * MobilePlayerActivity, either directly or through the askIfContinueOpenPlayerOutOfWifi hook.
 * Navigation methods such as goBackHome, goToUrl, goContact and the loader methods have empty
 * bodies here and are protected, so a subclass can fill them in.
 */
package com.quanora.browser.activities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.quanora.Utils.AppEnvironment;
import com.quanora.Utils.ContentType;
import com.quanora.Utils.Environment;
import com.quanora.Utils.StreamType;
import com.quanora.Utils.UrlHelper;
import com.quanora.Utils.Utils;
import com.quanora.browser.R;
import com.quanora.browser.interfaces.OnNoDeepLinkListener;
import com.quanora.browser.utility.CustomWebView;
import com.quanora.browser.utility.Util;
import com.quanora.services.http.HollyStarService;
import com.quanora.services.http.HollyStreamObject;
import com.quanora.services.http.SkyStreamObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sky.player.MobilePlayerActivity;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONException;

public class MainActivity extends FragmentActivity  {

    /**
     * Found lazily by initWebView. Code that touches it before setContentView can see null, which
     * is why init, buildPlayer, onResume and onPause guard for that case.
     */
    protected CustomWebView webView;

    /**
     * Deep-link arguments read by position in initDeepLink. Index 0 is the link mode for "link",
     * and indexes 1 and 2 carry optional extra values.
     */
    protected List<String> params;

    protected String token ;
    protected String tokenType;
    protected WebSettings webSettings;
    protected boolean isPlaying = false;
    /**
     * When true, the next back press only clears this flag instead of leaving the activity.
     */
    protected boolean popUpDisplayed;

    protected String deepLinkScheme;
    /**
     * Static, so it lives as long as the process. The launching intent's config is therefore saved
     * only by the first MainActivity created, not on later recreations.
     */
    private static boolean isFirstTime = true;
    /**
     * Request code passed to startActivityForResult when the player opens.
     */
    protected final int REQUEST_PLAYER_CODE = 65534;


    protected boolean isProd;
    protected String partnerCode;
    protected String urlPortal;
    protected String urlFormated;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init runs before the connectivity check, so the layout and web view exist before any
        // dialog appears.
        init();
        if (!Utils.hasInternetConnexion() && Utils.isATVDevice(this)) {
            // Only TV devices get the blocking dialog. Its OK button finishes the activity.
            showNoInternetMessage(this);
        }
    }

    /** Show a message if there is no internet connexion **/
    protected void showNoInternetMessage(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Ooops !");
        builder.setMessage(getString(R.string.offline_message_dialog));
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        // Showing a dialog on an activity that is finishing can throw because its window is going
        // away, so the dialog is skipped then.
        if (!isFinishing())
            builder.show();
    }

    /**
     * Initialize webview
     */
    protected void init() {
        // setAppConfig must run before initAppConfig so that values passed in the intent are
        // stored before they are read back.
        if (isFirstTime) {
            setAppConfig();
            isFirstTime = false;
        }
        initAppConfig();
        deepLinkScheme = Utils.getDeepLinkScheme(this);
        urlFormated = urlPortal;
        // A null webView means this is the first init for this instance, so the layout has to be
        // inflated before findViewById can work.
        if(webView == null) {
            Log.i("myLog", "com.quanora.browser.activities.MainActivity - init webview is null 1 ");
            setContentView(R.layout.browser_activity_main);
            // deep links below may use the web view on a cold start
            initWebView();
        }
        Log.i("myLog", "com.quanora.browser.activities.MainActivity - before initDeeplink");
        // Deep links are handled before the fallback web view setup below and before the user
        // agent is set.
        initDeepLink(new OnNoDeepLinkListener() {
            @Override
            public void onNoDeepLink() {

                initWebView();
            }
        });

        // Second guard: if the deep link branch left the web view unset, it is set up now because
        // setUserAgent dereferences it.
        if(webView == null) {
            Log.i("myLog", "com.quanora.browser.activities.MainActivity - init webview is null 2 ");
            initWebView();
        }
        setUserAgent();
    }

    protected void formatAndLoadWebview() {}

    /** Save the app config passed by the launching intent **/
    protected void setAppConfig() {
        // Settings go into the private "app_config" preferences file and persist across launches.
        SharedPreferences prefs = getSharedPreferences("app_config", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Intent i = getIntent();
        String partnerCode;
        // An intent extra wins. Otherwise the value already in the partnerCode field is saved. If
        // neither exists, the stored PartnerCode is left unchanged.
        if(i.hasExtra("PartnerCode")) {
            partnerCode = i.getStringExtra("PartnerCode");
            editor.putString("PartnerCode", partnerCode);
        } else if(this.partnerCode != null)
        {
            partnerCode = this.partnerCode;
            editor.putString("PartnerCode", partnerCode);
        }
        // The default of true applies only if the extra exists but is not a boolean, because the
        // hasExtra check comes first.
        if(i.hasExtra("IsProd")) {
            boolean isProd = i.getBooleanExtra("IsProd", true);
            editor.putBoolean("IsProd", isProd);
        }
        // commit writes synchronously, so the stored values exist before initAppConfig reads them
        // through Utils.
        editor.commit();
        if(i.hasExtra("Language")) {
            Util.saveApplicationLanguage(this, i.getStringExtra("Language"));
        }
    }

    protected void initAppConfig() {
        // Applies the saved language first, then caches partnerCode and isProd. setUserAgent and
        // the store links depend on partnerCode being set here.
        Utils.setLanguage(this, Util.getApplicationLanguage(this));
        partnerCode = Utils.getPartnerCode(this);
        isProd = Utils.isProd(this);
    }

    /** Configure Webview **/
    protected void initWebView() {
        Log.i("myLog", "com.quanora.browser.activities.MainActivity - initWebView");
        // The view is looked up only once, but the settings and chrome client below are applied
        // again on every call.
        if(webView == null) {
            webView = findViewById(R.id.myWebView);
        }
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        // Multiple-window support is what makes the WebView call onCreateWindow for target=_blank
        // links and window.open.
        webSettings.setSupportMultipleWindows(true);
        webSettings.setDomStorageEnabled(true);

        webView.setWebChromeClient(new WebChromeClient() {

            /**
             * When a new window is requested for a link, open the link in an external app
             */
            @Override public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // The hit test result's extra holds the link URL when a link was tapped. It is
                // null for script-opened windows with no link under the touch.
                WebView.HitTestResult result = view.getHitTestResult();
                if (result.getExtra() != null) { // if it has url redirect it to external browser
                    String url = result.getExtra();
                    Context context = view.getContext();
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    Log.i("myLog", "com.quanora.browser.activities.MainActivity - onCreateWindow");
                    context.startActivity(browserIntent);
                    // Returning false tells the WebView that no new window was created. The link
                    // opens only in the external app chosen by ACTION_VIEW.
                    return false;
                } else // else no window is created
                    return false;
            }
        });

        webView.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Set a personal user agent for WebBrowser
     */
    protected void setUserAgent() {
        // The settings may be missing if initWebView has not run, so they are fetched directly
        // from the web view.
        if (webSettings == null) {
            webSettings = webView.getSettings();
        }
        String userAgent = webSettings.getUserAgentString();
        // The marker check makes this idempotent. A user agent that already carries AndroidTv,
        // SkyApp or HollyStarApp is left alone, so repeated init calls never append the suffix
        // twice.
        if (!userAgent.contains("AndroidTv") && !userAgent.contains("SkyApp") && !userAgent.contains("HollyStarApp")) {
            String  app = Util.getVersionName(this);
            // Only the HOLLY and SKY partners report their real version name; any other partner
            // reports a fixed version string.
            if(!partnerCode.equals("HOLLY") && !partnerCode.equals("SKY")) {
                app = "8.2.0";
            }
            // For example, a non-TV SKY device gets "<default>/SkyApp/Android/<version>/<android
            // id>/<brand>/<model>/isUHD=<flag>/<uuid>/<sdk>". A TV gets "
            // AndroidTv/<uuid>/<version>/<language>/<brand>/<model>/isUHD=<flag>/<sdk>/SkyTvApp"
            // or "/HollyStarTvApp".
            if(Utils.isATVDevice(this)) {
                userAgent += " AndroidTv/" + Utils.getUUID(this) + "/" + app + "/" + Util.getApplicationLanguage(this);
            } else {
                String android_id = Settings.Secure.getString(getBaseContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                Log.i("myLog", "android_id="+android_id);
                if(partnerCode.equals("SKY")) {
                    userAgent += "/SkyApp"+ "/Android/"+app+"/"+android_id;
                } else {
                    // Every non-SKY partner on a phone, including unknown codes, gets the
                    // HollyStarApp marker.
                    userAgent += "/HollyStarApp" + "/Android/"+app+"/"+android_id;
                }
            }
           if (Utils.isAviqBox()) {
                userAgent += "/"+Util.getTags()+"/"+Util.getTags();
            } else {
                userAgent += "/" + Util.getBrand()+"/"+Util.getModel();
            }
            userAgent += "/isUHD=" + Utils.isUHD(this);
           if (!Utils.isATVDevice(this)) {
                userAgent += "/" +Utils.getUUID(this);
            }
            userAgent += "/"+Build.VERSION.SDK_INT;
            // This nested if has no braces. The else belongs to the partner check, so non-TV
            // devices add nothing here.
            if (Utils.isATVDevice(this))
                if(partnerCode.equals("SKY"))
                    userAgent += "/SkyTvApp";
                else
                    userAgent += "/HollyStarTvApp";

            Log.i("myLog", "UserAgent="+userAgent);
            webSettings.setUserAgentString(userAgent);
        }
    }

    /**
     * Handle deep links
     */
    protected void initDeepLink(OnNoDeepLinkListener listener) {
        // With no token type, there is no deep link to handle and the web view keeps its normal
        // flow.
        if (tokenType == null)
            return;
        Log.i("myLog", "DeepLink: " + tokenType+"/"+token);
        switch(tokenType)
        {
            //Play a stream url, with an optional license url
            case "player-url":
                // token holds the URL-encoded stream address for this link type.
                String url = Util.decodeUrl(token);
                StreamType streamType = StreamType.LIVE_STREAM;
                String licenseUrl = "";
                // The number of params selects the layout. One param means a live stream with no
                // license. Two means params[1] is a numeric StreamType code. Three means params[1]
                // is an encoded license URL and params[2] the type code. Any other count keeps the
                // defaults. A non-numeric code makes Integer.parseInt throw NumberFormatException.
                if (params.size() > 1) {
                    if (params.size() == 2) {
                        streamType = StreamType.from(Integer.parseInt(params.get(1)));
                    }
                    else if (params.size() == 3) {
                        licenseUrl = Util.decodeUrl(params.get(1));
                        streamType = StreamType.from(Integer.parseInt(params.get(2)));
                    }
                }
                launchStreamUrl(url, licenseUrl, streamType);
                break;
            //Open live stream
            case "launchstream":
                launchStream(token, false);
                break;
            //Open highlights
            case "player-highlights":
                getHighlightsStreamUrl(token);
                break;
            case "player-event":
                getEventStreamUrl(token);
                break;
            case "player-channel":
                getChannelUrl(token);
                break;
            case "player":
                getMovieUrl(token);
                break;
            //Quit MainActivity
            case "exit":
                finish();
                break;
            //Go back home
            case "home":
                goBackHome(null);
                break;
            case "switch-app-env":
                // Switching does nothing in the DEV environment. Otherwise a token of "prod"
                // selects PROD and any other token selects STAGING.
                if(UrlHelper.getAppEnvironment(this) != AppEnvironment.DEV) {
                    UrlHelper.setAppEnvironment(this,
                            token.equals("prod") ? AppEnvironment.PROD : AppEnvironment.STAGING);

                    Environment env = Environment.SKY;
                    // The target site defaults to SKY. params[1] overrides it only if
                    // valueFromWebSite accepts it; any exception is logged and SKY is kept.
                    if(params.size() > 1) {
                        try {
                            env = Environment.valueFromWebSite(params.get(1));
                        } catch(Exception ex) {
                            Log.e("myLog", ex.getLocalizedMessage());
                        }
                    }
                    goBackHome(env);
                }
                break;
            case "change-culture":
                String cultureCode = token;
                changeCulture(cultureCode);
                break;
            case "link":
                // params[0] chooses the action. Any mode other than contact, home or url is
                // ignored without error.
                String mode = params.get(0);
                String contact = "";
                switch(mode) {
                    case "contact":
                        if(params.size() > 1) {
                            contact = params.get(1);
                        }
                        goContact(contact);
                        break;
                    case "home":
                        goBackHome(null);
                        break;
                    case "url":
                        if(params.size() > 1) {
                            url = Util.decodeUrl(params.get(1));
                            // A URL is followed only if it decodes to a non-empty string that
                            // UrlHelper accepts as a portal URL; anything else is dropped without
                            // a message.
                            if(!url.equals("") && UrlHelper.isPortalUrl(this, url)) {
                                Log.i("myLog", "should go to url="+url);
                                goToUrl(url);
                            }
                        }
                        break;
                }
                break;
            // Falls through to the update alert
            case "open-play-store":
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+( (partnerCode.equals("HOLLY") ? "com.hollystar" : "quanora.sky.sport") ))));
                finish();
            // Any token type not listed above also shows the update alert.
            default:
                showUpdateAlert();
                break;
        }
    }

    public void showUpdateAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.youAreNotUpdatedTitle));
        builder.setMessage(getString(R.string.youAreNotUpdatedMessage));
        builder.setPositiveButton( R.string.update, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The HOLLY partner opens one store listing and every other partner opens the
                // other. This uses the market: scheme with no fallback.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ( (partnerCode.equals("HOLLY") ? "com.hollystar" : "quanora.sky.sport") ))));
                dialog.cancel();
            }
        });
        if (!this.isFinishing())
            builder.show();
    }

    protected void goBackHome(Environment env)
    {
    }

    protected void goToUrl(String url) {}

    protected void goContact(String contact) {}

    public String GetApplicationLanguage() {
        return Util.getWebSiteLanguage(this);
    }

    /**
     * The new language is saved before goBackHome, so the home page can load in the new culture
     * while keeping the current environment.
     */
    private void changeCulture(String cultureCode) {
        Log.i("myLog", "MainActivity - changeCulture to :" + cultureCode+" Env="+Utils.getEnvironment(this));
        Util.saveApplicationLanguage(this, cultureCode);
        goBackHome(Utils.getEnvironment(this));
    }

    @Override
    public void onBackPressed() {
        if (!popUpDisplayed) {
            super.onBackPressed();
        } else {
            popUpDisplayed = false;
        }
    }


    /**
     * Hide Loader
     */
    protected void hideLoader() {}
    /**
     * Show Loader
     */
    protected void showLoader() {}

    /**
     * Launch a live Stream
     * @param streamToken
     */
    protected void launchStream(String streamToken, boolean withCreateCommand) {
        // The reply arrives on AsyncHttpResponseHandler callbacks. The deep-link path passes
        // withCreateCommand as false, and the stream type comes from the server reply.
        HollyStarService.GetStreamUri(this, streamToken, Utils.getUUID(this), partnerCode, withCreateCommand, Util.getApplicationLanguage(this), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                try {
                    HollyStreamObject streamObject = new HollyStreamObject(result);
                    // Any return code other than SUCCESS is shown by inserting it into the
                    // error_webservice message. A reply that is not valid JSON shows the generic
                    // network error instead.
                    if (streamObject.GetReturnCode().equals("SUCCESS")) {
                        StreamType streamType = streamObject.GetStreamType();
                        buildPlayer(streamObject, streamType, false);
                    } else {
                        showError(String.format(getResources().getString(R.string.error_webservice), streamObject.GetReturnCode()));
                    }
                } catch (JSONException e) {
                    showError(getResources().getString(R.string.error_network));
                    Log.e("myLog", "JSONException : " + e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Transport or HTTP failures show the same network error as a reply that fails to
                // parse.
                showError(getResources().getString(R.string.error_network));
            }
        });
    }

    /**
     * Launch highlights
     * @param highlightsToken
     */
    protected void getHighlightsStreamUrl(String highlightsToken) {
            // Same parse and dispatch flow as launchStream, but it uses the highlights endpoint,
            // which also sends the language.
            HollyStarService.GetHighlightsUrlByToken(this, highlightsToken, Utils.getUUID(this), partnerCode, Util.getApplicationLanguage(this), new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String result = new String(responseBody);
                    try {
                        HollyStreamObject streamObject = new HollyStreamObject(result);
                        if (streamObject.GetReturnCode().equals("SUCCESS")) {
                            StreamType streamType = streamObject.GetStreamType();
                            buildPlayer(streamObject, streamType, false);
                        } else {
                            showError(String.format(getResources().getString(R.string.error_webservice), streamObject.GetReturnCode()));
                        }
                    } catch (JSONException e) {
                        showError(getResources().getString(R.string.error_network));
                        Log.e("myLog", "JSONException : " + e.getMessage());
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    showError(getResources().getString(R.string.error_network));
                }
            });
    }

    /**
     * get event stream url
     * @param eventToken
     */
    protected void getEventStreamUrl(String eventToken) {
            HollyStarService.GetEventUri(this, eventToken, Utils.getUUID(this), partnerCode, Util.getApplicationLanguage(this), new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String result = new String(responseBody);
                    try {
                        HollyStreamObject streamObject = new HollyStreamObject(result);
                        if (streamObject.GetReturnCode().equals("SUCCESS")) {
                            // The event reply only carries a replay flag. Live and replay are the
                            // only types chosen here, and killActivity is true only on this path.
                            StreamType streamType = streamObject.GetIsReplay() ? StreamType.REPLAY : StreamType.LIVE_STREAM;



                            buildPlayer(streamObject, streamType, true);
                        } else {
                            showError(String.format(getResources().getString(R.string.error_webservice), streamObject.GetReturnCode()));
                        }
                    } catch (JSONException e) {
                        showError(getResources().getString(R.string.error_network));
                        Log.e("myLog", "JSONException : " + e.getMessage());
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    showError(getResources().getString(R.string.error_network));
                }
            });
    }

    /**
     * get channel url
     * @param channelToken
     */
    protected void getChannelUrl(String channelToken) {
            // Channels are always played as live streams whatever the reply holds, and no language
            // is sent.
            HollyStarService.GetChannel(this, channelToken, Utils.getUUID(this), partnerCode, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String result = new String(responseBody);
                    try {
                        HollyStreamObject streamObject = new HollyStreamObject(result);
                        if (streamObject.GetReturnCode().equals("SUCCESS")) {
                            buildPlayer(streamObject, StreamType.LIVE_STREAM, false);
                        } else {
                            showError(String.format(getResources().getString(R.string.error_webservice), streamObject.GetReturnCode()));
                        }
                    } catch (JSONException e) {
                        showError(getResources().getString(R.string.error_network));
                        Log.e("myLog", "JSONException : " + e.getMessage());
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    showError(getResources().getString(R.string.error_network));
                }
            });
    }

    /**
     * Get movie stream url
     * @param movieUrl
     */
    protected void getMovieUrl(String movieUrl) {
        // A token that contains ".mp4" is played directly as a trailer without any server call.
        int index = movieUrl.indexOf(".mp4");
        if (index >= 0) {
            HollyStreamObject streamObject = new HollyStreamObject();
            streamObject.SetUrl(movieUrl);
            index = Math.max(movieUrl.indexOf("http://"), movieUrl.indexOf("https://"));
            if (index < 0) {
                streamObject.SetUrl(getResources().getString(R.string.trailers_url) + movieUrl);
            }
            buildPlayer(streamObject, StreamType.TRAILER, false);
        }
        else {
            // HLS is requested only on SDK levels above 17.
            boolean streamWithHLS = Build.VERSION.SDK_INT > 17 ? true : false;
            HollyStarService.GetUri(this, movieUrl, Utils.getUUID(this), streamWithHLS, partnerCode, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String result = new String(responseBody);
                    try {
                        HollyStreamObject streamObject = new HollyStreamObject(result);
                        if (streamObject.GetReturnCode().equals("SUCCESS")) {
                            // A content id of 0 marks the reply as a trailer; any other id is
                            // treated as VOD.
                            StreamType streamType = (streamObject.GetCstId() == 0 ? StreamType.TRAILER : StreamType.VOD);
                            buildPlayer(streamObject, streamType, false);
                        } else {
                            showError(String.format(getResources().getString(R.string.error_webservice), streamObject.GetReturnCode()));
                        }
                    } catch (JSONException e) {
                        showError(getResources().getString(R.string.error_network));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    showError(getResources().getString(R.string.error_network));
                }
            });
        }
    }

    /**
     * Wraps an address already given by the deep link, with no server lookup, and sets the license
     * only when one was supplied.
     */
    protected void launchStreamUrl(String url, String licenseUrl, StreamType streamType) {
        HollyStreamObject streamObject = new HollyStreamObject();
        streamObject.SetUrl(url);
        if (licenseUrl != "") {
            streamObject.SetLicenseUrl(licenseUrl);
        }
        buildPlayer(streamObject, streamType, false);

    }

    protected void buildSkyPlayer(final SkyStreamObject streamObject, final boolean killActivity){
        final Intent intent = new Intent(this, MobilePlayerActivity.class)
                .putExtra("Language", Util.getApplicationLanguage(this))
                .putExtra("StreamObject", streamObject);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Trailers open at once. All other content goes through the
        // askIfContinueOpenPlayerOutOfWifi hook, and isPlaying is set whichever path is taken.
        if (streamObject.contentType != ContentType.TRAILER) {
            askIfContinueOpenPlayerOutOfWifi(intent, killActivity);
         } else {
            openPlayer(intent, killActivity);
        }
        isPlaying = true;
    }

    /**
     * build player with stream object
     * @param streamObject
     * @param streamType
     * @param killActivity
     */
    protected void buildPlayer(final HollyStreamObject streamObject, StreamType streamType, final boolean killActivity) {
        if(streamObject.GetDownloadObject() != null) {
            streamObject.GetDownloadObject().toString();
        }
        String url = "";
        Intent intent = null;
        // getUrl is used only as a probe. A null webView throws NullPointerException here, and
        // initWebView runs to look it up again before the player starts.
        try {
            url = webView.getUrl();
        } catch (NullPointerException e) {
            initWebView();
        }
        url = streamObject.GetUrl();
        // The player screen reads a SkyStreamObject: the older answer hands on its stream.
        SkyStreamObject skyStreamObject = new SkyStreamObject();
        // Only the URL and license carry over. A return code of SUCCESS is set by hand because
        // callers reach this point only with a successful or locally built object.
        skyStreamObject.setMainStreamUrl(url, streamObject.GetLicenseUrl());
        skyStreamObject.returnCode = "SUCCESS";
        try {
            intent = new Intent(this, MobilePlayerActivity.class).setData(Uri.parse(url))
                    .putExtra("Language", Util.getApplicationLanguage(this))
                    .putExtra("StreamObject", skyStreamObject);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // TV devices and trailer-like types open the player at once. On other devices, live,
            // replay, VOD and start-over streams go through the Wi-Fi hook first.
            if (Utils.isATVDevice(this) || !(streamType == StreamType.LIVE_STREAM ||
                    streamType == StreamType.REPLAY || streamType == StreamType.VOD || streamType == StreamType.LIVE_START_OVER_STREAM)) {
                openPlayer(intent, killActivity);
            } else {
                askIfContinueOpenPlayerOutOfWifi(intent, killActivity);
            }
            // Reset to false by onResume when the user comes back from the player. Any exception
            // while building the intent is only logged.
            isPlaying = true;
        } catch (Exception e) {
            Log.e("myLog", e.getMessage());
        }
    }

    protected void askIfContinueOpenPlayerOutOfWifi(Intent intent, boolean killActivity) {}


    /* OPEN PLAYER */
    protected void openPlayer(Intent intent, boolean killActivity) {
        // killActivity is not used here; it is passed only so callers and overrides share one
        // signature.
        startActivityForResult(intent, REQUEST_PLAYER_CODE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Coming back to this activity means the player screen has closed.
        isPlaying = false;
        // The web view can be null if init has not set it up. The exception is swallowed so the
        // lifecycle callback still finishes.
        try {
            webView.onResume();
        }catch(Exception e){
            return;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            webView.onPause();
        }catch(Exception e){
            return;
        }
    }

    //Show Error Dialog
    protected void showError(String msg) {
        // The dialog cannot be cancelled and OK only closes it. The isFinishing guard avoids
        // attaching a dialog to a window that is going away.
        if (!this.isFinishing()) {
            new AlertDialog.Builder(this)
                    .setMessage(msg)
                    .setTitle("INFO")
                    .setPositiveButton(android.R.string.ok, null)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setCancelable(false)
                    .create()
                    .show();
        }
    }

    /**
     * Show Loader for miliSeconds amount of time
     * @param miliSeconds
     */
    protected void showLoader(int miliSeconds) {
        Log.i("myLog", "MainActivity - showLoader: "+miliSeconds);
        showLoader();
        // The sleep runs on a worker thread so the UI thread stays free. hideLoader is posted back
        // with runOnUiThread because views must only be changed on the UI thread. An interrupt
        // just hides the loader early.
        Thread t = new Thread() {
            public void run() {
                try {
                    Thread.sleep(miliSeconds);
                } catch (InterruptedException e) {
                    // Do nothing
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoader();
                    }
                });
            }
        };
        t.start();
    }

    /**
     * Open Sky App (Phoenix)
     */
    protected void openPhoenixApp(String deepLink) {
        // First try the deep link as an ACTION_VIEW intent. If no activity matches it, fall back
        // to the package's launch intent.
        if (Util.isSkyPhoenixInstalled(this)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
            try {
                startActivity(intent);
                finish();
            } catch (ActivityNotFoundException e) {
                // If the package has no launch intent, nothing starts and this activity stays
                // open.
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage("sky.ch");
                if (launchIntent != null) {
                    launchIntent.setAction(Intent.ACTION_VIEW);
                    // An empty or null deep link just launches the app's start screen.
                    if (deepLink != null && deepLink.length() > 0) {
                        launchIntent.setData(Uri.parse(deepLink));
                    }
                    startActivity(launchIntent);
                    finish();
                }
            }
        } else {
            openPlayStore("sky.ch");
        }
    }


    protected void openPlayStore(String packageName) {
        // A null or empty package name makes the listing open for this app itself.
        if (packageName == null || packageName.length() == 0) {
            packageName = this.getPackageName();
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            // Devices without a market: handler get the web listing in a browser instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

}
