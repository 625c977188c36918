package com.quanora.services.http;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class WebService {

    /**
     * One client is shared by all calls. Timeouts and headers set on it stay in effect for every
     * later get and post; basic auth is set for each staging get and cleared for every other call.
     */
    private static AsyncHttpClient sClient = new AsyncHttpClient();

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {

        sClient.setConnectTimeout(60000);
        sClient.setResponseTimeout(60000);

        // Credentials are set only for URLs containing "staging".
        if (url.contains("staging"))
            sClient.setBasicAuth("STAGING_USER", "STAGING_PASSWORD");
        else
            sClient.clearCredentialsProvider();

        sClient.addHeader("User-Agent", "SkyApp/Android");
        sClient.get(url, params, responseHandler);
    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {

        sClient.setConnectTimeout(60000);
        sClient.clearCredentialsProvider();
        sClient.post(url, params, responseHandler);
    }
}
