/*
 * Extends the shared TV activity. On Swisscom boxes it builds a SwisscomService from launch
 * extras. It handles "phoenix" deep links by opening another app and passes other hosts to the
 * base class. Links arriving through onNewIntent are parsed from a stored intent rather than the
 * launch intent.
 */
package com.sky.app.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.quanora.Utils.Utils;
import com.quanora.browser.interfaces.OnNoDeepLinkListener;
import com.quanora.services.http.SwisscomService;

public class TvActivity extends com.sky.browser.activities.TvActivity {
    /**
     * Holds the onNewIntent intent for exactly one initDeepLink call, because this activity never
     * replaces its own intent with setIntent.
     */
    private Intent newIntent = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("myLog", "Launch Sky app TV with : Brand=" + Build.BRAND + " and Model=" + Build.MODEL);
        super.onCreate(savedInstanceState);

        if (Utils.isSwisscomBox()) {
            String eleanorEndpoint = getIntent().getStringExtra("eleanorEndpoint");
            String sessionId = getIntent().getStringExtra("sessionId");

            // Both extras are required; if either is missing, the web view keeps whatever
            // swisscomService it already has.
            if (eleanorEndpoint != null && sessionId != null) {
                webView.swisscomService = new SwisscomService(sessionId, eleanorEndpoint);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        newIntent = intent;
        initDeepLink(new OnNoDeepLinkListener() {
            @Override
            public void onNoDeepLink() {

            }
        });
    }
    @Override
    protected void initDeepLink(OnNoDeepLinkListener listener) {

        Intent intent;

        if (newIntent != null)
            intent = newIntent;
        else
            intent = getIntent();

        // Cleared at once so any later call falls back to getIntent.
        newIntent = null;

        Uri data = intent.getData();
        if (data == null) {

            if(listener!=null)
                listener.onNoDeepLink();
            return;
        }
        this.params = data.getPathSegments();
        if(this.params==null || this.params.size() < 1){
            if(listener!=null)
                listener.onNoDeepLink();
            return;
        }
        this.tokenType = data.getHost();
        if(params.get(0)!=null) {
            this.token = params.get(0);
        }
        if (tokenType==null) {
            return;
        }

        switch (tokenType){
            case "phoenix": {
                String deeplink = "sky-ch-tv://entry-point/" + params.get(0);
                this.openPhoenixApp(deeplink);
                break;
            }
            default:
                super.initDeepLink(listener);
        }


    }

}
