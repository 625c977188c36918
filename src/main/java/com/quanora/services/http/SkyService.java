/*
 * Static helpers that build RequestParams for stream, download, watch-tracking and
 * subtitle-preference calls, and send each one as a GET through WebService.get. The caller's
 * AsyncHttpResponseHandler receives the response. Most endpoints hang off UrlHelper.getApiBaseUrl.
 * The two SkyModulesAjax calls instead start from a web-app URL template that is filled with
 * String.format. Every request URL is logged before it is sent.
 */
package com.quanora.services.http;

import android.content.Context;
import android.util.Log;

import com.quanora.Utils.Environment;
import com.quanora.Utils.UrlHelper;
import com.quanora.Utils.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class SkyService {
    private static String DEVICE_PARAM = "device";
    private static String DEVICE_TYPE_PARAM = "deviceType";
    private static String DEVICE_TYPE_VALUE = "ANDROID_INAPP";
    private static String DEVICE_TYPE_TV_VALUE = "AndroidTv";
    private static String UUID_PARAM = "uuid";
    private static String WS_USER_KEY_PARAM = "wsUserKey";
    private static String STREAM_TYPE_PARAM = "streamType";
    private static String STREAM_TYPE_VALUE_NO_DRM = "dash";
    private static String STREAM_TYPE_VALUE_DRM = "dash_widevine";
    private static String CHANNEL_ID_PARAM = "channelId";
    private static String TOKEN_PARAM = "token";
    private static String CST_ID_PARAM = "cstId";
    private static String PORTAL_LANGUAGE_PARAM = "portalLanguage";
    private static String WITH_CREATE_COMMAND = "withCreateCommand";
    private static String MOVIE_ID_PARAM = "movieId";
    private static String MOVIE_LANGUAGE_PARAM = "movieLanguage";
    private static String WATCHTRACKING_PARAM = "watchTracking";
    private static String STREAM_TYPE = "streamType";

    /**
     * The TV value is sent when Utils.isATVDevice reports a TV device, and the in-app value
     * otherwise, so the server can tell the two kinds of client apart.
     */
    private static String getDeviceType(Context context) {
        return Utils.isATVDevice(context) ? DEVICE_TYPE_TV_VALUE : DEVICE_TYPE_VALUE;
    }

    private static String getBaseUrl(Context context) {
        return UrlHelper.getApiBaseUrl(context);
    }

    /**
     * isInApp picks both the endpoint and how paramValue is sent. In-app requests send it as a
     * token together with withCreateCommand. Direct requests send it as channelId, and there
     * encryptUrl is not sent at all.
     */
    public static void GetStreamUri(Context context, String paramValue, String uuid, String wsUserKey,boolean encryptUrl, boolean isInApp, String portalLanguage,AsyncHttpResponseHandler asyncHttpResponseHandler){
        String request = "GetInAppStreamUrl";
        if(!isInApp) {
            request = "GetDirectInAppStreamUrl";
        }

        RequestParams requestParams = new RequestParams();
        requestParams.add(WS_USER_KEY_PARAM, wsUserKey);
        requestParams.add(UUID_PARAM, uuid);
        // Both stream and download requests always ask for the DRM stream type.
        requestParams.add(STREAM_TYPE_PARAM, STREAM_TYPE_VALUE_DRM);
        requestParams.add(DEVICE_TYPE_PARAM, getDeviceType(context));
        requestParams.add(PORTAL_LANGUAGE_PARAM, portalLanguage);

        if(isInApp) {
            requestParams.add(TOKEN_PARAM, paramValue);
            requestParams.add(WITH_CREATE_COMMAND, encryptUrl ? "true" : "false");
        } else {
            requestParams.add(CHANNEL_ID_PARAM, paramValue);
        }

        LogWsUrl(getBaseUrl(context) + "Stream/" + request, requestParams);
        WebService.get(getBaseUrl(context) + "Stream/" + request, requestParams, asyncHttpResponseHandler);
    }


    /**
     * Sends the same parameters as the in-app branch of GetStreamUri (token plus
     * withCreateCommand), but to the GetD2GoUrlByToken endpoint.
     */
    public static void GetDownloadUri(Context context,String token, String uuid, String wsUserKey,boolean encryptUrl, String portalLanguage,AsyncHttpResponseHandler asyncHttpResponseHandler){
        RequestParams requestParams = new RequestParams();
        requestParams.add(WS_USER_KEY_PARAM, wsUserKey);
        requestParams.add(UUID_PARAM, uuid);
        requestParams.add(STREAM_TYPE_PARAM, STREAM_TYPE_VALUE_DRM);
        requestParams.add(DEVICE_TYPE_PARAM, getDeviceType(context));
        requestParams.add(PORTAL_LANGUAGE_PARAM, portalLanguage);
        requestParams.add(TOKEN_PARAM, token);
        requestParams.add(WITH_CREATE_COMMAND, encryptUrl ? "true" : "false");

        LogWsUrl(getBaseUrl(context) + "Stream/GetD2GoUrlByToken", requestParams);
        WebService.get(getBaseUrl(context) + "Stream/GetD2GoUrlByToken", requestParams, asyncHttpResponseHandler);
    }

    /**
     * The action (Init, Start, Update or Stop) is placed into the URL path in front of
     * "WatchTracking1" rather than sent as a parameter. The JSON object travels as the
     * watchTracking query parameter.
     */
    public static void WatchTracking(Context context, String action, JSONObject watchTracking, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        RequestParams requestParams = new RequestParams();
        // The whole JSON object travels as one string parameter. A null watchTracking throws
        // NullPointerException here, before anything is sent.
        requestParams.add(WATCHTRACKING_PARAM, watchTracking.toString());
        LogWsUrl(getBaseUrl(context) + "Player/" + action+"WatchTracking1", requestParams);
        WebService.get(getBaseUrl(context) + "Player/" + action+"WatchTracking1", requestParams, asyncHttpResponseHandler);
    }

    public static void SaveUserSubsPreferences(Context context,int cstId,int envId,String size, String color,AsyncHttpResponseHandler asyncHttpResponseHandler){
        // The web-app URL is a format template, and "de" is substituted into its placeholder. The
        // null environment argument leaves that choice to UrlHelper.
        String baseUrl = String.format(UrlHelper.getSkyWebAppBaseUrl(context,null), "de");
        baseUrl = baseUrl+"/SkyModulesAjax/SaveUserSubsPreferences";
        RequestParams requestParams = new RequestParams();
        requestParams.add("size",size);
        requestParams.add("color",color);
        // The integer values are turned into strings by concatenating them with "", because
        // RequestParams.add takes strings.
        requestParams.add("deviceId",WatchTracking.ANDROIDDEVICEID+"");
        requestParams.add("cstId",cstId+"");
        requestParams.add("envId",envId+"");
        LogWsUrl(baseUrl, requestParams);
        WebService.get(baseUrl, requestParams, asyncHttpResponseHandler);
    }


    public static void GetNbSkySportActualLive(Context context, String token,AsyncHttpResponseHandler asyncHttpResponseHandler){
        // Uses the SKY_SPORT template and sends an empty parameter set.
        String baseUrl = String.format(UrlHelper.getSkyWebAppBaseUrl(context,Environment.SKY_SPORT), "de");
        baseUrl = baseUrl+"/SkyModulesAjax/UpdateLive";
        RequestParams requestParams = new RequestParams();
        LogWsUrl(baseUrl, requestParams);
        WebService.get(baseUrl, requestParams, asyncHttpResponseHandler);
    }

    // Request parameters carry user keys and tokens, so only the URL is logged.
    private static void LogWsUrl(String url, RequestParams requestParams) {
        Log.i("myLog", url);
    }
}
