/*
 * Drives a loading indicator and an offline fallback for a WebView that lives inside a
 * MobileActivity. The constructor shows the activity's loader straight away. The loader is hidden
 * the first time a resource loads while page progress is at least 30. Finished pages get a white
 * background. Both error callbacks lead to the activity's library screen, but only when the
 * activity is in the foreground and there is no internet connection. Every intercepted request
 * gets an extra header before default handling.
 */
package com.quanora.browser.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quanora.Utils.Utils;
import com.quanora.browser.activities.MobileActivity;

public class CustomWebViewClient extends WebViewClient {
    /**
     * Starts true and is set to false once progress reaches 30 in onLoadResource, or when any page
     * finishes.
     */
    boolean timeout = true;
    private Context context;
    private MobileActivity mActivity;
    private boolean loaderDisplayed;
    private WebView view;

    public CustomWebViewClient(Context context) {
        super();
        this.context = context;
        // The cast requires the context to be a MobileActivity; any other context throws
        // ClassCastException here, before the loader is shown.
        mActivity = ((MobileActivity)this.context);
        mActivity.showLoader();
        loaderDisplayed = true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        Utils.setEnvironmentByUrl(context, url);
        // Keeps the view so onPageFinished can recolour it; the field stays null until the first
        // page starts.
        this.view = view;
        this.view.requestFocus(View.FOCUS_DOWN);
    }

    @Override
    public void onLoadResource (WebView view, String url) {
        super.onLoadResource(view, url);
        // Progress is a percentage, so the loader goes away at 30% rather than at full load. The
        // loaderDisplayed flag means hideLoader runs at most once per client.
        if (view.getProgress() >= 30) {
            if (timeout)
                timeout = false;

            if (loaderDisplayed) {
                mActivity.hideLoader();
                loaderDisplayed = false;
            }
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
        Log.e("myLog","CustomWebViewClient onReceivedError : "+errorCode+" : "+description+" "+failingUrl);

        boolean isInBackground = false;
        // If reading the flag throws, isInBackground stays false, so the offline check still runs.
        try{
            isInBackground = ((MobileActivity)context).isInBackground;
        } catch(Exception e){}

        if (!isInBackground && !Utils.hasInternetConnexion())
            mActivity.openLibrary();
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request,
                                WebResourceError error) {
        // The newer callback forwards to the older overload, so both paths share the logging and
        // the offline handling.
        onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (this.view != null)
            this.view.setBackgroundColor(Color.WHITE);

        timeout = false;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and above this puts cacheKey into the request's header map, then returns
            // the default result, which leaves the WebView to load the resource normally.
            request.getRequestHeaders().put("cacheKey", "AndroidInApp");
        }
        return super.shouldInterceptRequest(view, request);
    }
}
