/*
 * Picks the API, web app, TV app and static server URLs for the app environment saved in the
 * "app_config" preferences. Every getter reads that saved value again on each call. It then
 * chooses a string resource by environment and, for DEV, PROD and STAGING, often by brand as well.
 * The local DEV and DEV_PHOENIX templates go through formatLocalAddress, which fills in the local
 * IP and a port chosen by site kind. isPhoenixUrl and isPortalUrl test a URL against the same
 * resources.
 */
package com.quanora.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.hollyStarService.R;

public class UrlHelper {

    final public static boolean IS_EMERGENCY_IN_LOCAL = false;
    final public static String LOCAL_IP_ADDRESS = "10.164.116.73";

    /**
     * Port for local website pages outside Phoenix; formatLocalAddress uses it when isWebsite is
     * true and isPhoenix is false.
     */
    final public static String LOCAL_PORT_WEBSITE = "12867";
    /**
     * Port for the local API outside Phoenix, used when both flags are false.
     */
    final public static String LOCAL_PORT_API = "6122";

    /**
     * Port for local Phoenix web pages, used when both flags are true.
     */
    final public static String LOCAL_PORT_PHOENIX = "3000";
    /**
     * Port for the local Phoenix API, used when isWebsite is false and isPhoenix is true.
     */
    final public static String LOCAL_PORT_PHOENIX_API = "51363";

    final public static AppEnvironment forcedAppEnvironment = AppEnvironment.PROD;

    /**
     * Preference key that holds the enum name of the saved environment.
     */
    final public static String APP_SETTINGS_APP_ENV = "APP_SETTINGS_APP_ENV";

    /**
     * Stores the constant's name, for example "STAGING", which getAppEnvironment turns back with
     * valueOf. commit writes synchronously before the method returns.
     */
    public static void setAppEnvironment(Context context, AppEnvironment env) {
        SharedPreferences settings = context.getSharedPreferences("app_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(APP_SETTINGS_APP_ENV, env.toString());
        editor.commit();
    }

    /**
     * With nothing saved the result is PROD. A saved string that is not a constant name makes
     * valueOf throw IllegalArgumentException.
     */
    public static AppEnvironment getAppEnvironment(Context context) {
        SharedPreferences settings = context.getSharedPreferences("app_config", Context.MODE_PRIVATE);
        String selectedEnv = settings.getString(APP_SETTINGS_APP_ENV, AppEnvironment.PROD.toString());
        return AppEnvironment.valueOf(selectedEnv);
    }

    /**
     * The test is case-sensitive, so a class name containing "sky" in lowercase only does not
     * match.
     */
    private static boolean isSkyApp(Context context) {
        String className = context.getApplicationInfo().className;
        return className.contains("Sky");
    }
    /**
     * Replaces every "[ADRESS_IP]" with LOCAL_IP_ADDRESS and every "[PORT]" with one of four
     * ports. For example, false and false give 6122, true and false give 12867, true and true give
     * 3000, and false and true give 51363. A string without the placeholders comes back unchanged.
     */
    public static String formatLocalAddress(String address, boolean isWebsite, boolean isPhoenix)
    {
        return address.replace("[ADRESS_IP]", LOCAL_IP_ADDRESS).replace("[PORT]", isWebsite ? (isPhoenix ? LOCAL_PORT_PHOENIX : LOCAL_PORT_WEBSITE) : (isPhoenix ? LOCAL_PORT_PHOENIX_API : LOCAL_PORT_API) );
    }

    /**
     * DEV and DEV_PHOENIX share the skyDevApiUrl template and differ only in the port filled in,
     * 6122 against 51363. Each of the five environments has a case, so the starting value only
     * stands until the switch overwrites it.
     */
    public static String getApiBaseUrl(Context context) {
        String apiUrl = context.getString(R.string.skyApiUrl);
        switch (getAppEnvironment(context)) {
            case DEV:
                apiUrl = formatLocalAddress(context.getString(R.string.skyDevApiUrl), false, false);
                break;
            case PROD:
                apiUrl = context.getString(R.string.skyApiUrl);
                break;
            case STAGING:
                apiUrl = context.getString(R.string.skyStagingApiUrl);
                break;
            case DEV_PHOENIX:
                apiUrl = formatLocalAddress(context.getString(R.string.skyDevApiUrl), false, true);
                break;
            case PROD_PHOENIX:
                apiUrl = context.getString(R.string.skyPhoenixApiUrl);
        }
        return apiUrl;
    }

    /**
     * For DEV, PROD and STAGING, only SKY_SPORT, SKY_SHOW and SKY_STORE get their own resource;
     * SKY, HOLLYSTAR, SUNRISE, SALT and null keep the general Sky URL of that tier. The null check
     * is needed because a switch on a null enum throws NullPointerException. The Phoenix tiers
     * ignore the brand.
     */
    public static String getSkyTvAppUrl(Context context, Environment environment) {
        String webUrl = context.getString(R.string.skyTvAppUrl);
        switch (getAppEnvironment(context)) {
            case DEV:
                webUrl = context.getString(R.string.skyTvDevAppUrl);
                if(environment != null) {
                    switch (environment) {
                        case SKY_SPORT:
                            webUrl = context.getString(R.string.skySportTvDevAppUrl);
                            break;
                        case SKY_SHOW:
                            webUrl = context.getString(R.string.skyShowTvDevAppUrl);
                            break;
                        case SKY_STORE:
                            webUrl = context.getString(R.string.skyStoreTvDevAppUrl);
                            break;
                    }
                }
                // Formatting runs after the brand is chosen, so whichever dev template was picked
                // gets the website port 12867.
                webUrl = formatLocalAddress(webUrl, true, false);
                break;
            case PROD:
                webUrl = context.getString(R.string.skyTvAppUrl);
                if(environment != null) {
                    switch (environment) {
                        case SKY_SPORT:
                            webUrl = context.getString(R.string.skySportTvAppUrl);
                            break;
                        case SKY_SHOW:
                            webUrl = context.getString(R.string.skyShowTvAppUrl);
                            break;
                        case SKY_STORE:
                            webUrl = context.getString(R.string.skyStoreTvAppUrl);
                            break;
                    }
                }
                break;
            case STAGING:
                webUrl = context.getString(R.string.skyTvStagingAppUrl);
                if(environment != null) {
                    switch (environment) {
                        case SKY_SPORT:
                            webUrl = context.getString(R.string.skySportTvStagingAppUrl);
                            break;
                        case SKY_SHOW:
                            webUrl = context.getString(R.string.skyShowTvStagingAppUrl);
                            break;
                        case SKY_STORE:
                            webUrl = context.getString(R.string.skyStoreTvStagingAppUrl);
                            break;
                    }
                }
                break;
            case DEV_PHOENIX:
                webUrl = formatLocalAddress(context.getString(R.string.skyPhoenixTvDevAppUrl), true, true);
                break;
            case PROD_PHOENIX:
                webUrl = context.getString(R.string.skyPhoenixTvAppUrl);
                break;
        }

        return webUrl;
    }

    /**
     * The result does not depend on the saved environment. A URL counts as Phoenix when it starts
     * with the production Phoenix base or with the local dev web base formatted for port 3000, and
     * a null URL gives false.
     */
    public static boolean isPhoenixUrl(Context context, String url) {
        return (url != null && (url.startsWith(context.getString(R.string.skyPhoenixWebAppBaseUrl)) || url.startsWith(formatLocalAddress(context.getString(R.string.skyDevWebAppBaseUrl), true, true))));
    }

    /**
     * True for a URL on the host of the web or TV app of one of the environments in the saved app
     * environment. Only such pages are loaded from a deep link, since the portal's web views hand
     * their pages the app's script interfaces.
     */
    public static boolean isPortalUrl(Context context, String url) {
        // getHost leaves out scheme, port and path, so only host names are compared below; a
        // string with no host gives null and a false result.
        String host = Uri.parse(url).getHost();
        // Each brand's web and TV app URLs are built for the saved environment, so one call can
        // read the preferences up to fourteen times.
        for (Environment environment : Environment.values()) {
            if (host != null && (host.equals(Uri.parse(getSkyWebAppUrl(context, environment)).getHost())
                    || host.equals(Uri.parse(getSkyTvAppUrl(context, environment)).getHost())))
                return true;
        }
        return false;
    }

    /**
     * Unlike getSkyWebAppUrl, DEV ignores the brand here. In PROD and STAGING the three brands
     * with their own resource get a URL without a version. DEV and DEV_PHOENIX format the same
     * template, with port 12867 against 3000.
     */
    public static String getSkyWebAppBaseUrl(Context context, Environment environment) {
        String webUrl = context.getString(R.string.skyWebAppBaseUrl);
        switch (getAppEnvironment(context)) {
            case DEV:
                webUrl = formatLocalAddress(context.getString(R.string.skyDevWebAppBaseUrl), true,false);
                break;
            case PROD:
                webUrl = context.getString(R.string.skyWebAppBaseUrl);
                if(environment != null) {
                    switch (environment) {
                        case SKY_SPORT:
                            webUrl = context.getString(R.string.skySportWebAppUrlWithoutVersion);
                            break;
                        case SKY_SHOW:
                            webUrl = context.getString(R.string.skyShowWebAppUrlWithoutVersion);
                            break;
                        case SKY_STORE:
                            webUrl = context.getString(R.string.skyStoreWebAppUrlWithoutVersion);
                            break;
                    }
                }
                break;
            case STAGING:
                webUrl = context.getString(R.string.skyStagingWebAppBaseUrl);
                if(environment != null) {
                    switch (environment) {
                        case SKY_SPORT:
                            webUrl = context.getString(R.string.skySportStagingWebAppUrlWithoutVersion);
                            break;
                        case SKY_SHOW:
                            webUrl = context.getString(R.string.skyShowStagingWebAppUrlWithoutVersion);
                            break;
                        case SKY_STORE:
                            webUrl = context.getString(R.string.skyStoreStagingWebAppUrlWithoutVersion);
                            break;
                    }
                }
                break;
            case DEV_PHOENIX:
                webUrl = formatLocalAddress(context.getString(R.string.skyDevWebAppBaseUrl), true, true);
                break;
            case PROD_PHOENIX:
                webUrl = context.getString(R.string.skyPhoenixWebAppBaseUrl);
                break;
        }
        return webUrl;
    }

    /**
     * Same brand rules as getSkyTvAppUrl, with the dev template formatted for port 12867 after the
     * brand is chosen. For DEV_PHOENIX the result equals what getSkyWebAppBaseUrl returns there,
     * namely skyDevWebAppBaseUrl with port 3000.
     */
    public static String getSkyWebAppUrl(Context context, Environment environment) {
        String webUrl = context.getString(R.string.skyWebAppUrl);
        switch (getAppEnvironment(context)) {
            case DEV:
                webUrl = context.getString(R.string.skyDevWebAppUrl);
                if(environment != null) {
                    switch (environment) {
                        case SKY_SPORT:
                            webUrl = context.getString(R.string.skySportDevWebAppUrl);
                            break;
                        case SKY_SHOW:
                            webUrl = context.getString(R.string.skyShowDevWebAppUrl);
                            break;
                        case SKY_STORE:
                            webUrl = context.getString(R.string.skyStoreDevWebAppUrl);
                            break;
                    }
                }
                webUrl = formatLocalAddress(webUrl, true, false);
                break;
            case PROD:
                webUrl = context.getString(R.string.skyWebAppUrl);
                if(environment != null) {
                    switch (environment) {
                        case SKY_SPORT:
                            webUrl = context.getString(R.string.skySportWebAppUrl);
                            break;
                        case SKY_SHOW:
                            webUrl = context.getString(R.string.skyShowWebAppUrl);
                            break;
                        case SKY_STORE:
                            webUrl = context.getString(R.string.skyStoreWebAppUrl);
                            break;
                    }
                }
                break;
            case STAGING:
                webUrl = context.getString(R.string.skyStagingWebAppUrl);
                if(environment != null) {
                    switch (environment) {
                        case SKY_SPORT:
                            webUrl = context.getString(R.string.skySportStagingWebAppUrl);
                            break;
                        case SKY_SHOW:
                            webUrl = context.getString(R.string.skyShowStagingWebAppUrl);
                            break;
                        case SKY_STORE:
                            webUrl = context.getString(R.string.skyStoreStagingWebAppUrl);
                            break;
                    }
                }
                break;
            case DEV_PHOENIX:
                webUrl = formatLocalAddress(context.getString(R.string.skyDevWebAppBaseUrl), true, true);
                break;
            case PROD_PHOENIX:
                webUrl = context.getString(R.string.skyPhoenixWebAppUrl);
                break;
        }

        return webUrl;
    }

    /**
     * Only STAGING gets its own resource. DEV and PROD set serverStaticUrl explicitly, and both
     * Phoenix tiers keep it as the starting value because they have no case.
     */
    public static String getServerStaticUrl(Context context) {
        String webUrl = context.getString(R.string.serverStaticUrl);
        switch (getAppEnvironment(context)) {
            case DEV:
                webUrl = context.getString(R.string.serverStaticUrl);
                break;
            case PROD:
                webUrl = context.getString(R.string.serverStaticUrl);
                break;
            case STAGING:
                webUrl = context.getString(R.string.serverStaticStagingUrl);
                break;
        }
        return webUrl;
    }
}
