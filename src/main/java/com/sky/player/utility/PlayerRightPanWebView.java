/*
 * A transparent, JavaScript-enabled WebView that shows side-panel pages and turns deep links
 * clicked inside them into player actions. The host must call setActivity and set skyPlayer before
 * a deep link arrives, because the link handler uses both. loadUrl with a SidePanContentType loads
 * a page only when it differs from the current one, and first runs the old page's loader through
 * displayLoader.
 */
package com.sky.player.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quanora.Utils.Utils;
import com.sky.player.MobilePlayerActivity;
import com.sky.player.SkyPlayer;

public class PlayerRightPanWebView extends WebView {

    private MobilePlayerActivity mobilePlayerActivity;
    public SkyPlayer skyPlayer;
    /**
     * This flag is set when a page starts and cleared when it finishes, so focus is reset only for
     * a finish that follows a start.
     */
    private boolean isFirstLoad = false;

    public String language;
    public SidePanContentType sidePanContentType;

    public PlayerRightPanWebView(Context context) {
        super(context);
        init(context);
    }

    public PlayerRightPanWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PlayerRightPanWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void setActivity(MobilePlayerActivity mobilePlayerActivity)
    {
        this.mobilePlayerActivity = mobilePlayerActivity;
    }

    private void init(Context context) {

        WebSettings settings = this.getSettings();                    
        settings.setJavaScriptEnabled(true);                       //Activation du javascript
        String version = Utils.getVersionName(context);
        // The stock user agent gets an app marker and the app's version name appended.
        String newUA = this.getSettings().getUserAgentString()+"/SkyApp/Android/"+ version;
        this.getSettings().setUserAgentString(newUA);
        this.setWebChromeClient(new WebChromeClient(){

        });

        setBackgroundColor(Color.TRANSPARENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);          //Debug avec chrome sur device
        }

        /* A utiliser pour intercepter les url que l'on ouvre dans le webView */
        this.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                isFirstLoad = true;
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                Log.i("myLog", "webview onPageFinished");

                if(isFirstLoad){
                    webView.clearFocus();
                    webView.requestFocus();
                }
                isFirstLoad = false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                // Newer API calls are routed to the string overload so both paths share one
                // decision.
                return this.shouldOverrideUrlLoading(view, request.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                String type;
                String value;

                // Ordinary URLs are loaded in this view, and only URLs starting with the app's
                // deep-link scheme are treated as commands.
                if(!url.startsWith(Utils.getDeepLinkScheme(getContext())))
                {
                    PlayerRightPanWebView.this.loadUrl(url);
                    return false;
                }
                else{

                    // The full link is stored on the stream object before it is parsed.
                    skyPlayer.streamObject.deeplink = url;

                    // After the scheme and "://" are removed, the first path segment is the
                    // command and the second is its value: "launchstream/abc" gives type
                    // "launchstream" and value "abc", and later segments are ignored.
                    url = url.replace(Utils.getDeepLinkScheme(getContext())+"://", "");
                    String[] splitted = url.split("/");
                    type = splitted[0];
                    // A link without a value, such as "share", gets an empty one.
                    value = splitted.length > 1 ? splitted[1] : "";

                    switch (type){
                        case "player-event":
                        case "launchstream":
                            // No stream is launched while the activity is finishing.
                            if(!mobilePlayerActivity.isFinishing())
                                mobilePlayerActivity.launchStream(value, false);
                            break;
                        case "link":
                            skyPlayer.bitmovinPlayer.unload();
                            break;
                    }

                    // Unknown commands reach this point without any action, yet every deep link
                    // returns true so the WebView does not navigate to it.
                    Log.i("myLog", "Deeplink intercepted : type=" + type + " value="+ value);
                    return true;
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // A cacheKey entry is added to the request's header map, and then default
                    // handling decides the response.
                    request.getRequestHeaders().put("cacheKey","AndroidInApp");
                }
                return super.shouldInterceptRequest(view, request);
            }
        });
    }

    /**
     * Runs the current content type's loader function in the page; with no matching type, fn stays
     * empty and nothing runs.
     */
    public void displayLoader(){

        String fn = "";
        switch (sidePanContentType){
            case LIVE_STATS:
                fn = "LiveStats.displayLoaderWeb()";
                break;
            case EPISODES:
                fn = "ZapEpisodes.displayLoader()";
                break;
            case ZAP_SPORT:
                fn = "ZapSport.displayLoader()";
                break;
        }

        if(!fn.equals(""))
            this.loadUrl("javascript:"+fn+";");
    }

    public void loadUrl(SidePanContentType sidePanContentType, String url) {

        String currUrl = "";
        try {
            currUrl = this.getUrl();
        }
        catch (Exception e){}
        // getUrl is null before any load, which also counts as different, so a first call loads,
        // and repeating the current URL does nothing.
        if((currUrl != null && currUrl.equals("")) || !url.equals(currUrl)){

            Log.i("myLog", "playerRightPanWebView load url " + url);

            // The loader runs before sidePanContentType is replaced, so it targets the page being
            // left, and it is skipped when nothing is loaded yet.
            if(currUrl != null && !currUrl.equals(""))
                this.displayLoader();

            this.sidePanContentType = sidePanContentType;
            super.loadUrl(url);
        }
    }
}
