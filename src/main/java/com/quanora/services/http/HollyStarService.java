/*
 * Builds query parameters for a family of GET web-service calls and passes them to WebService.get
 * with the caller's AsyncHttpResponseHandler, which receives the response asynchronously. Each
 * public method fills a fresh RequestParams with the user key, a token or ids, the device type and
 * usually a stream type. It then logs the full URL under the "myLog" tag and issues the request to
 * the base URL plus an endpoint path. The base URL is resolved on every call from Utils.isProd and
 * the "app_config" preferences. No state is kept between calls.
 */
package com.quanora.services.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.hollyStarService.R;
import com.quanora.Utils.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class HollyStarService {

    /**
     * Query parameter names. STREAM_TYPE_PARAM and STREAM_TYPE hold the same key, "streamType".
     */
    private static String WS_USER_KEY_PARAM = "wsUserKey";
    private static String CST_ID_PARAM = "cstId";
    private static String TOKEN_PARAM = "token";
    private static String UUID_PARAM = "uuid";
    private static String STREAM_TYPE_PARAM = "streamType";
    private static String DEVICE_TYPE_PARAM = "deviceType";
    private static String PORTAL_LANGUAGE_PARAM = "portalLanguage";
    private static String CHANNEL_ID_PARAM = "channelId";
    private static String WATCHTRACKING_PARAM =  "watchTracking";
    private static String WITH_CREATE_COMMAND =  "withCreateCommand";
    private static String MOVIE_ID_PARAM =  "movieId";
    private static String MOVIE_LANGUAGE_PARAM =  "movieLanguage";
    private static String STREAM_TYPE =  "streamType";
    private static String DEVICE_PARAM = "device";

    /**
     * The stream type sent chooses between plain DASH and Widevine-protected DASH.
     */
    private static String STREAM_TYPE_VALUE_NO_DRM = "dash";
    private static String STREAM_TYPE_VALUE_DRM = "dash_widevine";
    private static String DEVICE_TYPE_VALUE = "Android";

    private static String getDeviceType(final Context context) {
        // Devices that Utils.isATVDevice accepts report "AndroidTv"; all others report "Android".
        return Utils.isATVDevice(context) ? (DEVICE_TYPE_VALUE + "Tv") : DEVICE_TYPE_VALUE;
    }

    private static String getBaseUrl(final Context context) {
        final SharedPreferences config =
                context.getSharedPreferences("app_config", Context.MODE_PRIVATE);

        // When isProd is true, the resource value is used directly. Otherwise a stored
        // "apiStagingUrl" entry in app_config overrides it, falling back to the resource value.
        // Endpoint paths are appended with no separator, so the base value must end with a slash.
        return Utils.isProd(context) ? context.getString(R.string.apiStagingUrl) :
                config.getString("apiStagingUrl", context.getString(R.string.apiStagingUrl));
    }

    public static void GetUri (
            final Context context,
            final String token,
            final String uuid,
            boolean drm,
            final String wsUserKey,
            AsyncHttpResponseHandler wsHandler) {

        RequestParams params = new RequestParams();
        params.add(WS_USER_KEY_PARAM, wsUserKey);
        params.add(TOKEN_PARAM, token);
        params.add(UUID_PARAM, uuid);
        // The drm flag picks "dash_widevine" or "dash"; the other stream methods hard-code one of
        // the two.
        params.add(STREAM_TYPE_PARAM, drm ? STREAM_TYPE_VALUE_DRM : STREAM_TYPE_VALUE_NO_DRM);
        params.add(DEVICE_TYPE_PARAM, getDeviceType(context));

        // getBaseUrl is called once for the log and again for the request, so each call reads the
        // preferences twice.
        LogWsUrl(getBaseUrl(context) + "Movie/GetUrlByToken", params);
        WebService.get(getBaseUrl(context) + "Movie/GetUrlByToken", params, wsHandler);
    }

    public static void GetEventUri (
            final Context context,
            final String token,
            final String uuid,
            final String wsUserKey,
            final String portalLanguage,
            AsyncHttpResponseHandler wsHandler) {

        RequestParams params = new RequestParams();
        params.add(WS_USER_KEY_PARAM, wsUserKey);
        params.add(TOKEN_PARAM, token);
        params.add(UUID_PARAM, uuid);
        // Event URLs are always requested without DRM.
        params.add(STREAM_TYPE_PARAM, STREAM_TYPE_VALUE_NO_DRM);
        params.add(DEVICE_TYPE_PARAM, getDeviceType(context));
        params.add(PORTAL_LANGUAGE_PARAM, portalLanguage);

        LogWsUrl(getBaseUrl(context) + "Movie/GetUrlByEventToken", params);
        WebService.get(getBaseUrl(context) + "Movie/GetUrlByEventToken", params, wsHandler);
    }

    public static void GetStreamUri (
            final Context context,
            final String token,
            final String uuid,
            final String wsUserKey,
            boolean withCreateCommand,
            final String portalLanguage,
            AsyncHttpResponseHandler wsHandler) {

        RequestParams params = new RequestParams();
        params.add(WS_USER_KEY_PARAM, wsUserKey);
        params.add(TOKEN_PARAM, token);
        params.add(UUID_PARAM, uuid);
        // Stream URLs are always requested with DRM, whatever the content.
        params.add(STREAM_TYPE_PARAM, STREAM_TYPE_VALUE_DRM);
        params.add(DEVICE_TYPE_PARAM, getDeviceType(context));
        // The boolean is sent as the literal text "true" or "false".
        params.add(WITH_CREATE_COMMAND, withCreateCommand ? "true" : "false");
        params.add(PORTAL_LANGUAGE_PARAM, portalLanguage);

        LogWsUrl(getBaseUrl(context) + "App/GetStreamUrlByToken", params);
        WebService.get(getBaseUrl(context) + "App/GetStreamUrlByToken", params, wsHandler);
    }

    public static void GetHighlightsUrlByToken (
            final Context context,
            final String token,
            final String uuid,
            final String wsUserKey,
            final String portalLanguage,
            AsyncHttpResponseHandler wsHandler) {

        RequestParams params = new RequestParams();
        params.add(WS_USER_KEY_PARAM, wsUserKey);
        params.add(TOKEN_PARAM, token);
        params.add(UUID_PARAM, uuid);
        params.add(STREAM_TYPE_PARAM, STREAM_TYPE_VALUE_DRM);
        params.add(DEVICE_TYPE_PARAM, getDeviceType(context));
        params.add(PORTAL_LANGUAGE_PARAM, portalLanguage);

        LogWsUrl(getBaseUrl(context) + "App/GetHighlightsUrlByToken", params);
        WebService.get(getBaseUrl(context) + "App/GetHighlightsUrlByToken", params, wsHandler);
    }

    public static void GetChannel(
            final Context context,
            final String channelId,
            final String uuid,
            final String wsUserKey,
            AsyncHttpResponseHandler wsHandler) {

        RequestParams params = new RequestParams();
        // The channel lookup carries no token; the channel id and uuid identify the request.
        params.add(CHANNEL_ID_PARAM, channelId);
        params.add(UUID_PARAM, uuid);
        params.add(STREAM_TYPE_PARAM, STREAM_TYPE_VALUE_NO_DRM);
        params.add(DEVICE_TYPE_PARAM, getDeviceType(context));
        params.add(WS_USER_KEY_PARAM, wsUserKey);

        LogWsUrl(getBaseUrl(context) + "Movie/GetChannel", params);
        WebService.get(getBaseUrl(context) + "Movie/GetChannel", params, wsHandler);
    }

    public static void WatchTracking(final Context context, final String method, final JSONObject data, AsyncHttpResponseHandler wsHandler) {
        RequestParams params = new RequestParams();
        // The whole JSON object is serialized into one parameter value; a null data argument
        // throws NullPointerException.
        params.add(WATCHTRACKING_PARAM, data.toString());

        // The method string becomes part of the path: for example, "Start" gives
        // "Player/StartWatchTracking1".
        LogWsUrl(getBaseUrl(context) + "Player/" + method + "WatchTracking1", params);
        WebService.get(getBaseUrl(context) + "Player/" + method + "WatchTracking1", params, wsHandler);
    }

    public static void GetMovie(final Context context, int movieId, final String portalLanguage, final String wsUserKey, AsyncHttpResponseHandler wsHandler) {
        RequestParams params = new RequestParams();
        params.add(WS_USER_KEY_PARAM, wsUserKey);
        params.add(MOVIE_ID_PARAM, "" + movieId);
        params.add(PORTAL_LANGUAGE_PARAM, portalLanguage);
        // Movie endpoints receive the device type under "device" rather than "deviceType".
        params.add(DEVICE_PARAM, (getDeviceType(context)));

        LogWsUrl(getBaseUrl(context) + "Movie/GetMovie", params);
        WebService.get(getBaseUrl(context) + "Movie/GetMovie", params, wsHandler);
    }

    public static void IsDownloadableOnMobile(final Context context, int movieId, final String portalLanguage, final String wsUserKey, AsyncHttpResponseHandler wsHandler) {
        RequestParams params = new RequestParams();
        params.add(WS_USER_KEY_PARAM, wsUserKey);
        params.add(MOVIE_ID_PARAM, "" + movieId);
        params.add(PORTAL_LANGUAGE_PARAM, portalLanguage);
        params.add(DEVICE_PARAM, (getDeviceType(context)));

        LogWsUrl(getBaseUrl(context) + "Movie/IsDownloadableOnMobile", params);
        WebService.get(getBaseUrl(context) + "Movie/IsDownloadableOnMobile", params, wsHandler);
    }

    public static void GetDownloadableUrl(final Context context, int movieId, int cstId, final String portalLanguage, final String wsUserKey, AsyncHttpResponseHandler wsHandler) {
        RequestParams params = new RequestParams();
        params.add(WS_USER_KEY_PARAM, wsUserKey);
        params.add(MOVIE_ID_PARAM, "" + movieId);
        // The movie language is always "fr", independent of portalLanguage.
        params.add(MOVIE_LANGUAGE_PARAM, "fr");
        params.add(DEVICE_PARAM, (getDeviceType(context)));
        params.add(CST_ID_PARAM, "" + cstId);
        params.add(PORTAL_LANGUAGE_PARAM, portalLanguage);
        // This literal equals STREAM_TYPE_VALUE_DRM, and STREAM_TYPE is the same "streamType" key
        // used elsewhere.
        params.add(STREAM_TYPE, "dash_widevine");

        LogWsUrl(getBaseUrl(context) + "Movie/GetDownloadableUrl", params);
        WebService.get(getBaseUrl(context) + "Movie/GetDownloadableUrl", params, wsHandler);
    }

    private static void LogWsUrl(String url, RequestParams params) {
        // RequestParams.toString renders the parameters as a query string, so the logged line
        // reads like the requested URL.
        Log.i("myLog", url + "?" + params.toString());
    }
}
