/*
 * Static helpers with four main jobs. They read the partner code, environment and production flag
 * from the "app_config" shared preferences, and pick partner-specific colors, paths, ids and names
 * from them. They recognise device models from Build fields and decide whether the screen is
 * 3840x2160 or larger. They convert three-letter language codes to Locale objects, and they format
 * durations and byte counts. The branding methods switch on getPartnerCode, and for "SKY" they
 * also switch on getEnvironment. A URL can change the stored environment through
 * setEnvironmentByUrl, then getEnvironmentByUrl, then setEnvironment, which later getEnvironment
 * calls read back.
 */
package com.quanora.Utils;

import android.app.UiModeManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.StatFs;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.hollyStarService.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Utils {
    /**
     * Names used as intent extras; Environment, PartnerCode and IsProd are also the keys read and
     * written in the "app_config" preferences by the methods below.
     */
    public final static String INTENT_PARAM_ENVIRONMENT = "Environment";
    public final static String INTENT_PARAM_PARTNER_CODE = "PartnerCode";
    public final static String INTENT_PARAM_IS_PROD = "IsProd";
    public final static String INTENT_PARAM_STREAM_OBJECT = "StreamObject";
    public final static String INTENT_PARAM_AUTH_TOKEN = "AuthToken";
    public final static String INTENT_PARAM_LANGUAGE = "Language";
    public final static String INTENT_PARAM_ENTRY_POINT = "EntryPoint";
    public final static String INTENT_PARAM_PAIRING_TOKEN = "PairingToken";
    public final static String INTENT_PARAM_OFFLINE_ASSET_KEY_ID = "offline_asset_key_id";
    public final static String INTENT_PARAM_OFFLINE_SOURCE_METADATA_ID = "D2GoOfflineSourceMetadataId";

    /**
     * Maps three-letter language codes to two-letter codes; getLocaleByIsoCode consults it only
     * after rewriting a code and only when the result is exactly three characters long.
     */
    private static Map<String, String> isoMap = new HashMap<String, String>() {{
        put("aar", "aa");
        put("abk", "ab");
        put("ave", "ae");
        put("afr", "af");
        put("aka", "ak");
        put("amh", "am");
        put("arg", "an");
        put("ara", "ar");
        put("asm", "as");
        put("ava", "av");
        put("aym", "ay");
        put("aze", "az");
        put("bak", "ba");
        put("bel", "be");
        put("bul", "bg");
        put("bis", "bi");
        put("bam", "bm");
        put("ben", "bn");
        put("bod", "bo");
        put("bre", "br");
        put("bos", "bs");
        put("cat", "ca");
        put("che", "ce");
        put("cha", "ch");
        put("cos", "co");
        put("cre", "cr");
        put("ces", "cs");
        put("chu", "cu");
        put("chv", "cv");
        put("cym", "cy");
        put("dan", "da");
        put("deu", "de");
        put("div", "dv");
        put("dzo", "dz");
        put("ewe", "ee");
        put("ell", "el");
        put("eng", "en");
        put("epo", "eo");
        put("spa", "es");
        put("est", "et");
        put("eus", "eu");
        put("fas", "fa");
        put("ful", "ff");
        put("fin", "fi");
        put("fij", "fj");
        put("fao", "fo");
        put("fra", "fr");
        put("fry", "fy");
        put("gle", "ga");
        put("gla", "gd");
        put("glg", "gl");
        put("grn", "gn");
        put("guj", "gu");
        put("glv", "gv");
        put("hau", "ha");
        put("heb", "he");
        put("hin", "hi");
        put("hmo", "ho");
        put("hrv", "hr");
        put("hat", "ht");
        put("hun", "hu");
        put("hye", "hy");
        put("her", "hz");
        put("ina", "ia");
        put("ind", "id");
        put("ile", "ie");
        put("ibo", "ig");
        put("iii", "ii");
        put("ipk", "ik");
        put("ido", "io");
        put("isl", "is");
        put("ita", "it");
        put("iku", "iu");
        put("jpn", "ja");
        put("jav", "jv");
        put("kat", "ka");
        put("kon", "kg");
        put("kik", "ki");
        put("kua", "kj");
        put("kaz", "kk");
        put("kal", "kl");
        put("khm", "km");
        put("kan", "kn");
        put("kor", "ko");
        put("kau", "kr");
        put("kas", "ks");
        put("kur", "ku");
        put("kom", "kv");
        put("cor", "kw");
        put("kir", "ky");
        put("lat", "la");
        put("ltz", "lb");
        put("lug", "lg");
        put("lim", "li");
        put("lin", "ln");
        put("lao", "lo");
        put("lit", "lt");
        put("lub", "lu");
        put("lav", "lv");
        put("mlg", "mg");
        put("mah", "mh");
        put("mri", "mi");
        put("mkd", "mk");
        put("mal", "ml");
        put("mon", "mn");
        put("mol", "mo");
        put("mar", "mr");
        put("msa", "ms");
        put("mlt", "mt");
        put("mya", "my");
        put("nau", "na");
        put("nob", "nb");
        put("nde", "nd");
        put("nep", "ne");
        put("ndo", "ng");
        put("nld", "nl");
        put("nno", "nn");
        put("nor", "no");
        put("nbl", "nr");
        put("nav", "nv");
        put("nya", "ny");
        put("oci", "oc");
        put("oji", "oj");
        put("orm", "om");
        put("ori", "or");
        put("oss", "os");
        put("pan", "pa");
        put("pli", "pi");
        put("pol", "pl");
        put("pus", "ps");
        put("por", "pt");
        put("que", "qu");
        put("roh", "rm");
        put("run", "rn");
        put("ron", "ro");
        put("rus", "ru");
        put("kin", "rw");
        put("san", "sa");
        put("srd", "sc");
        put("snd", "sd");
        put("sme", "se");
        put("sag", "sg");
        put("sin", "si");
        put("slk", "sk");
        put("slv", "sl");
        put("smo", "sm");
        put("sna", "sn");
        put("som", "so");
        put("sqi", "sq");
        put("srp", "sr");
        put("ssw", "ss");
        put("sot", "st");
        put("sun", "su");
        put("swe", "sv");
        put("swa", "sw");
        put("tam", "ta");
        put("tel", "te");
        put("tgk", "tg");
        put("tha", "th");
        put("tir", "ti");
        put("tuk", "tk");
        put("tgl", "tl");
        put("tsn", "tn");
        put("ton", "to");
        put("tur", "tr");
        put("tso", "ts");
        put("tat", "tt");
        put("twi", "tw");
        put("tah", "ty");
        put("uig", "ug");
        put("ukr", "uk");
        put("urd", "ur");
        put("uzb", "uz");
        put("ven", "ve");
        put("vie", "vi");
        put("vol", "vo");
        put("wln", "wa");
        put("wol", "wo");
        put("xho", "xh");
        put("yid", "yi");
        put("yor", "yo");
        put("zha", "za");
        put("zho", "zh");
        put("zul", "zu");
    }};

    /**
     * Returns the versionName of this app's own package, or an empty string when the package
     * lookup throws NameNotFoundException.
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }

    /**
     * Maps the listed StreamType constants to 0, 2, 3, 4 and 5; any constant not listed falls out
     * of the switch and gets 1.
     */
    public static int GetStreamTypeId(StreamType streamType) {
        switch (streamType) {
            case TRAILER:
                return 0;
            case D2GO:
                return 2;
            case LIVE_STREAM:
                return 3;
            case REPLAY:
                return 4;
            case LIVE_START_OVER_STREAM:
                return 5;
        }
        return 1;
    }

    /**
     * The long literal 1000l makes the multiplication long, so a large second count cannot
     * overflow int before being added to the epoch milliseconds.
     */
    public static Date addSecondsToDate(int seconds, Date date) {
        long time = date.getTime();
        return new Date(time + seconds * 1000l);
    }

    /**
     * Defaults to true when the IsProd key has never been written.
     */
    public static boolean isProd(Context context) {
        SharedPreferences settings = context.getSharedPreferences("app_config", Context.MODE_PRIVATE);
        return settings.getBoolean(Utils.INTENT_PARAM_IS_PROD, true);
    }

    public static String getDeepLinkScheme(Context context) {
        // For example, partner "SKY" gives "quanora-sky".
        return getOldDeepLinkScheme() + "-" + getPartnerCode(context).toLowerCase();
    }

    /**
     * Returns a relative path ending in a slash; any code not listed shares the "HOLLY" directory.
     */
    public static String getDownloadToGoDirectory(Context context) {
        String partnerCode = getPartnerCode(context);

        switch (partnerCode) {
            case "HOLLY":
                return "HollyStar/Movies/";

            case "SKY":
                return "HollyStar-sky/Movies/";
            case "SAL":
                return "HollyStar-sal/Movies/";
            case "SNR":
                return "HollyStar-snr/Movies/";
            case "EXL":
                return "HollyStar-exl/Movies/";
            case "20M":
                return "HollyStar-20m/Movies/";

            default:
                return "HollyStar/Movies/";
        }
    }

    /**
     * Chooses the same color resource as getTvBackgroundColor but returns it as a "#RRGGBB" string
     * instead of a packed int.
     */
    public static String getHexaTvBackgroundColor(Context context) {
        int tvBackgroundColor = R.color.hollystar_tv_bg;

        switch (getPartnerCode(context)) {
            case "HOLLY":
                tvBackgroundColor = R.color.hollystar_tv_bg;
                break;

            case "SKY":
                switch (getEnvironment(context)) {
                    case SKY:
                        tvBackgroundColor = R.color.sky_tv_bg;
                        break;
                    case SKY_SHOW:
                        tvBackgroundColor = R.color.sky_show_tv_bg;
                        break;
                    case SKY_SPORT:
                        tvBackgroundColor = R.color.sky_sport_tv_bg;
                        break;
                    case SKY_STORE:
                        tvBackgroundColor = R.color.sky_store_tv_bg;
                        break;
                    default:
                        tvBackgroundColor = R.color.sky_tv_bg;
                        break;
                }
                break;

            default:
                tvBackgroundColor = R.color.sky_tv_bg;
                break;
        }

        // Only the last six characters of the resource's string form are kept, so a value written
        // with an alpha prefix such as #80112233 becomes #112233.
        String tmp = context.getResources().getString(tvBackgroundColor);
        return "#" + tmp.substring(tmp.length() - 6);
    }

    /**
     * Under partner "SKY" the color depends on the stored environment; any partner other than
     * "HOLLY" and "SKY" gets the sky background.
     */
    public static int getTvBackgroundColor(Context context) {
        int tvBackgroundColor = R.color.hollystar_tv_bg;

        switch (getPartnerCode(context)) {
            case "HOLLY":
                tvBackgroundColor = R.color.hollystar_tv_bg;
                break;

            case "SKY":
                switch (getEnvironment(context)) {
                    case SKY:
                        tvBackgroundColor = R.color.sky_tv_bg;
                        break;
                    case SKY_SHOW:
                        tvBackgroundColor = R.color.sky_show_tv_bg;
                        break;
                    case SKY_SPORT:
                        tvBackgroundColor = R.color.sky_sport_tv_bg;
                        break;
                    case SKY_STORE:
                        tvBackgroundColor = R.color.sky_store_tv_bg;
                        break;
                    default:
                        tvBackgroundColor = R.color.sky_tv_bg;
                        break;
                }
                break;

            default:
                tvBackgroundColor = R.color.sky_tv_bg;
                break;
        }

        return ContextCompat.getColor(context, tvBackgroundColor);
    }

    /**
     * Same partner and environment choice as getMainColor, returned as a "#RRGGBB" string built
     * from the color resource's string form.
     */
    public static String getHexaMainColor(Context context) {
        int codeColor = R.color.hollystar;

        switch (getPartnerCode(context)) {
            case "HOLLY":
                codeColor = R.color.hollystar;
                break;

            case "SKY":
                switch (getEnvironment(context)) {
                    case SKY:
                        codeColor = R.color.sky;
                        break;
                    case SKY_SHOW:
                        codeColor = R.color.sky_show;
                        break;
                    case SKY_SPORT:
                        codeColor = R.color.sky_sport;
                        break;
                    case SKY_STORE:
                        codeColor = R.color.sky_store;
                        break;
                    default:
                        codeColor = R.color.sky;
                        break;
                }
                break;
            case "SAL":
                codeColor = R.color.salt;
                break;
            case "SNR":
                codeColor = R.color.sunrise;
                break;
            case "EXL":
                codeColor = R.color.exlibris;
                break;
            case "20M":
                codeColor = R.color.vinmin;
                break;
            default:
                codeColor = R.color.sky;
                break;
        }
        // Cutting to the last six characters drops any alpha digits, so a color with transparency
        // comes back fully opaque in this form.
        String tmp = context.getResources().getString(codeColor);
        return "#" + tmp.substring(tmp.length() - 6);
    }

    /**
     * "SKY" is resolved further by environment, the other listed codes each have one color, and an
     * unknown code falls back to R.color.sky rather than the hollystar color the variable starts
     * with.
     */
    public static int getMainColor(Context context) {
        int codeColor = R.color.hollystar;

        switch (getPartnerCode(context)) {
            case "HOLLY":
                codeColor = R.color.hollystar;
                break;

            case "SKY":
                switch (getEnvironment(context)) {
                    case SKY:
                        codeColor = R.color.sky;
                        break;
                    case SKY_SHOW:
                        codeColor = R.color.sky_show;
                        break;
                    case SKY_SPORT:
                        codeColor = R.color.sky_sport;
                        break;
                    case SKY_STORE:
                        codeColor = R.color.sky_store;
                        break;
                    default:
                        codeColor = R.color.sky;
                        break;
                }
                break;
            case "SAL":
                codeColor = R.color.salt;
                break;
            case "SNR":
                codeColor = R.color.sunrise;
                break;
            case "EXL":
                codeColor = R.color.exlibris;
                break;
            case "20M":
                codeColor = R.color.vinmin;
                break;
            default:
                codeColor = R.color.sky;
                break;
        }

        return ContextCompat.getColor(context, codeColor);
    }

    /**
     * Every "SKY" environment and "SAL" give white; every other partner, including "HOLLY", reuses
     * getMainColor.
     */
    public static int getPlayerMainColor(Context context) {
        switch (getPartnerCode(context)) {

            case "SKY":
                switch (getEnvironment(context)) {
                    case SKY:
                        return ContextCompat.getColor(context, R.color.white);
                    case SKY_SHOW:
                        return ContextCompat.getColor(context, R.color.white);
                    case SKY_SPORT:
                        return ContextCompat.getColor(context, R.color.white);
                    case SKY_STORE:
                        return ContextCompat.getColor(context, R.color.white);
                    default:
                        return ContextCompat.getColor(context, R.color.white);
                }
            case "SAL":
                return ContextCompat.getColor(context, R.color.white);

            default:
                return getMainColor(context);
        }
    }

    /**
     * Unlisted partner codes, including "20M", get the same value as "HOLLY".
     */
    public static int getStwId(Context context) {
        switch (getPartnerCode(context)) {
            case "HOLLY":
                return 1;

            case "SKY":
                return 18;
            case "SAL":
                return 17;
            case "SNR":
                return 6;
            case "EXL":
                return 10;
            default:
                return 1;
        }
    }

    public static String getChromecastAppId(Context context) {
        // Starts from the quanora app id, which stays for partners not listed, such as "20M".
        String appId = context.getString(R.string.chromecast_quanora_app_id);
        switch (getPartnerCode(context)) {
            case "HOLLY":
                appId = context.getString(R.string.chromecast_holly_app_id);
                break;

            case "SKY":
                appId = context.getString(R.string.chromecast_sky_app_id);
                break;
            case "SAL":
                appId = context.getString(R.string.chromecast_sal_app_id);
                break;
            case "SNR":
                appId = context.getString(R.string.chromecast_snr_app_id);
                break;
            case "EXL":
                appId = context.getString(R.string.chromecast_exl_app_id);
                break;
        }

        return appId;
    }

    /**
     * Resolves the receiver name with the same partner switch as getChromecastAppId, so an app id
     * and its title stay paired.
     */
    public static String getChromecastPlayerTitle(Context context) {
        // Starts from the quanora name, which stays for partners not listed.
        String playerTitle = context.getString(R.string.chromecast_quanora_app_name);
        switch (getPartnerCode(context)) {
            case "HOLLY":
                playerTitle = context.getString(R.string.chromecast_holly_app_name);
                break;

            case "SKY":
                playerTitle = context.getString(R.string.chromecast_sky_app_name);
                break;
            case "SAL":
                playerTitle = context.getString(R.string.chromecast_sal_app_name);
                break;
            case "SNR":
                playerTitle = context.getString(R.string.chromecast_snr_app_name);
                break;
            case "EXL":
                playerTitle = context.getString(R.string.chromecast_exl_app_name);
                break;
        }

        return playerTitle;
    }

    /**
     * Defaults to "HOLLY" when no partner code is stored; every partner-dependent method here
     * reads the code through this call.
     */
    public static String getPartnerCode(Context context) {
        SharedPreferences settings = context.getSharedPreferences("app_config", Context.MODE_PRIVATE);
        return settings.getString(Utils.INTENT_PARAM_PARTNER_CODE, "HOLLY");
    }

    /**
     * Defaults to the SKY constant's string; valueOf throws IllegalArgumentException if the stored
     * text is not the name of an Environment constant.
     */
    public static Environment getEnvironment(Context context) {
        SharedPreferences settings = context.getSharedPreferences("app_config", Context.MODE_PRIVATE);
        String environment = settings.getString(Utils.INTENT_PARAM_ENVIRONMENT, Environment.SKY.toString());
        return Environment.valueOf(environment);
    }

    /**
     * True only for the four SKY-family constants; the switch has no default, so every other
     * environment reaches the false return.
     */
    public static boolean isSkyEnv(Context context) {
        switch (Utils.getEnvironment(context)) {
            case SKY:
            case SKY_SHOW:
            case SKY_SPORT:
            case SKY_STORE:
                return true;
        }

        return false;
    }

    /**
     * Matching is case-insensitive through toUpperCase; any string not listed, for example "salt",
     * leaves the SKY default in place.
     */
    public static Environment getEnvironmentByString(String env) {
        Environment environment = Environment.SKY;

        switch (env.toUpperCase()) {
            case "SKY":
                environment = Environment.SKY;
                break;
            case "HOLLY":
                environment = Environment.HOLLYSTAR;
                break;
            case "SPORT":
                environment = Environment.SKY_SPORT;
                break;
            case "STORE":
                environment = Environment.SKY_STORE;
                break;
            case "SHOW":
                environment = Environment.SKY_SHOW;
                break;
        }

        return environment;
    }

    /**
     * Returns null for a null URL or one starting with the partner deep-link scheme, for example
     * "quanora-sky"; a URL starting with plain "quanora" is not excluded. Any other URL yields an
     * Environment that starts as SKY.
     */
    public static Environment getEnvironmentByUrl(Context context, String url) {

        if (url != null && !url.startsWith(getDeepLinkScheme(context))) {
            Environment environment = Environment.SKY;
            try {
                // A malformed URL throws here and is swallowed below, so such input yields SKY.
                URL aURL = new URL(url);
                final String host = aURL.getHost();

                // The specific sport, show and store tests must come before the generic "sky"
                // test, because a host such as "sport.sky.ch" also contains "sky" and would
                // otherwise resolve to SKY.
                if (host.contains("sport.sky") || host.equals("sportsky") || host.equals("stagingsport.sky.ch")) {
                    environment = Environment.SKY_SPORT;
                } else if (host.contains("show.sky") || host.equals("showsky") || host.equals("stagingshow.sky.ch")) {
                    environment = Environment.SKY_SHOW;
                } else if (host.contains("store.sky") || host.equals("storesky") || host.equals("stagingstore.sky.ch")) {
                    environment = Environment.SKY_STORE;
                } else if (host.contains("sky") || host.equals("staging.sky.ch")) {
                    environment = Environment.SKY;
                } else if (host.contains("sunrise")) {
                    environment = Environment.SUNRISE;
                } else if (host.contains("salt")) {
                    environment = Environment.SALT;
                } else if (host.contains("hollystar")) {
                    environment = Environment.HOLLYSTAR;
                }
            } catch (Exception e) {

            }
            // A well-formed host that matches none of the tests keeps the SKY default.
            return environment;
        }

        return null;
    }

    /**
     * Writes nothing when getEnvironmentByUrl returns null, so deep links in the partner scheme
     * keep the current environment.
     */
    public static void setEnvironmentByUrl(Context context, String url) {

        Environment environment = getEnvironmentByUrl(context, url);

        if (environment != null) {
            Utils.setEnvironment(context, environment);
        }
    }

    /**
     * Stores environment.toString(), which getEnvironment later feeds to Environment.valueOf.
     */
    public static void setEnvironment(Context context, Environment environment) {
        SharedPreferences settings = context.getSharedPreferences("app_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(Utils.INTENT_PARAM_ENVIRONMENT, environment.toString());
        // commit writes synchronously and returns only after the preference is persisted.
        editor.commit();
    }

    /**
     * The two model checks run before the UI mode lookup, so those boxes count as TV even when the
     * system mode is not television.
     */
    public static boolean isATVDevice(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        return isHM8Box() || isAviqBox() || uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    public static String getSkyBoxMacAddress() {
        return SkyDeviceInfo.getInstance().mac;
    }

    public static String getSkyBoxSN() {
        return SkyDeviceInfo.getInstance().sn;
    }

    /**
     * Reads the eth0 address from sysfs and strips newlines and colons, then uppercases it, so
     * "0a:1b:2c:3d:4e:5f" becomes "0A1B2C3D4E5F"; a failed read is logged and returns an empty
     * string.
     */
    private static String getAviqBoxMacAddress(Context context) {
        String contents = "";
        try {
            InputStream instream = new FileInputStream(new File("/sys/class/net/eth0/address"));
            contents = convertStreamToString(instream);
        } catch (Exception e) {
            Log.e("myLog", "Catching error when trying to get Mac address : " + e.getMessage());
        }

        return contents.replaceAll("\n", "").replaceAll(":", "").toUpperCase();
    }

    /**
     * Every line, including the last, gets a trailing newline appended, which getAviqBoxMacAddress
     * removes again.
     */
    private static String convertStreamToString(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        reader.close();
        return sb.toString();
    }

    /**
     * Boxes that pass isAviqBox use the wired MAC from sysfs; all other devices use the Wi-Fi MAC
     * or, failing that, the Android ID.
     */
    public static String getUUID(Context context) {
        String value = "";

        if (Utils.isAviqBox()) {
            value = getAviqBoxMacAddress(context);
        } else {
            WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInf = wifiMan.getConnectionInfo();
            String mac = wifiInf.getMacAddress();

            // Turning null into a placeholder lets the single equality test below route both the
            // missing and the masked address to the Android ID.
            if (mac == null) {
                mac = "1234";
            }

            // Fall back to the Android ID when the real MAC address is not available
            if (mac.equals("02:00:00:00:00:00") || mac.equals("1234")) {
                mac = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }

            value = mac;
        }

        return value;
    }

    /**
     * Returns a flag cached on the Properties singleton rather than querying the system, and logs
     * the value on each call.
     */
    public static boolean hasWifiInternetConnexion() {
        boolean isWifi = Properties.getInstance().isWifi;
        Log.i("myLog", "hasWifiInternetConnexion=" + isWifi);
        return isWifi;
    }

    /**
     * Like hasWifiInternetConnexion, this reads and logs the cached flag from Properties.
     */
    public static boolean hasInternetConnexion() {
        boolean hasInternetConnection = Properties.getInstance().hasInternetConnection;
        Log.i("myLog", "hasInternetConnection=" + hasInternetConnection);
        return hasInternetConnection;
    }

    /**
     * Exact, case-sensitive match on both brand and model.
     */
    private static boolean isHM8Box() {
        return Build.BRAND.equals("Amlogic") && Build.MODEL.equals("HM8");
    }

    /**
     * A device matches either by the exact brand and model pair or by any build tag containing
     * "AVIQ" in any case.
     */
    public static boolean isAviqBox() {
        return (Build.BRAND.equals("AVIQ-TIPc7") && Build.MODEL.equals("AVIQ TIPc7")) || (Build.TAGS != null && Build.TAGS.toUpperCase().contains("AVIQ"));
    }

    public static boolean isXiaomiMiBox() {
        return Build.BRAND.toUpperCase().equals("XIAOMI") && Build.MODEL.toUpperCase().contains("MIBOX");
    }

    /**
     * Strips "MIBOX" from the uppercased model and parses the rest, so "MIBOX3" gives 3 and true,
     * while a bare "MIBOX" leaves an empty string, fails parsing and gives false.
     */
    public static boolean isXiaomiMiBox4k() {
        if (isXiaomiMiBox()) {
            try {
                int version = Integer.parseInt(Build.MODEL.toUpperCase().replace("MIBOX", ""));
                return (version >= 3);
            } catch (NumberFormatException e) {
                return false;
            }
        }

        return false;
    }

    /**
     * Either of two exact brand and model pairs counts as this box.
     */
    public static boolean isSkyBox() {
        return (Build.BRAND.equals("Amlogic") && Build.MODEL.equals("Ampere"))
                || (Build.BRAND.equals("Sky") && Build.MODEL.equals("Sky TV Stick"));
    }

    /**
     * Matches models named exactly "TVBox" or any model starting with "IP".
     */
    public static boolean isSwisscomBox() {
        return Build.BRAND.equals("Swisscom") && (Build.MODEL.equals("TVBox") || Build.MODEL.startsWith("IP"));
    }

    public static boolean isSonyBravia() {
        return Build.BRAND.toUpperCase().equals("SONY") && Build.MODEL.toUpperCase().contains("BRAVIA");
    }

    public static boolean isPhilips() {
        return Build.BRAND.toUpperCase().equals("PHILIPS");
    }

    public static boolean isQuickline() {
        return Build.BRAND.toUpperCase().equals("QUICKLINE");
    }

    /**
     * The tag is lowercased before building the Locale, and the JVM default locale is changed as
     * well as the resources configuration of the passed context.
     */
    public static void setLanguage(Context context, String lang) {
        Locale locale = new Locale(lang.toLowerCase());
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, displayMetrics);

        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, displayMetrics);
    }

    /**
     * Null comes back as null and an empty string unchanged; otherwise only the first character is
     * uppercased, so "english" becomes "English".
     */
    public static String capitalizeFirstLetter(String str) {
        if (str == null) {
            return null;
        }

        if (str.length() == 0) {
            return str;
        }

        StringBuilder stringBuilder = new StringBuilder(str);
        stringBuilder.replace(0, 1, stringBuilder.substring(0, 1).toUpperCase());

        return stringBuilder.toString();
    }

    /**
     * Integer division drops the milliseconds; 3723000 ms gives 3723 seconds, that is 1 hour, 2
     * minutes and 3 seconds, formatted "1:02:03", while 65000 ms has no hours and gives "01:05".
     */
    public static String stringForTime(int timeMs) {
        StringBuilder formatBuilder;
        Formatter formatter;

        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());

        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        formatBuilder.setLength(0);
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() : formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * Resolves the code through getLocaleByIsoCode and names the language in that language itself,
     * capitalised; any code that gives no Locale returns "unknown".
     */
    public static String getLanguageDisplayName(String iso) {
        String languageDisplayName = "unknown";
        Locale locale = getLocaleByIsoCode(iso);
        if (locale != null) {
            languageDisplayName = Utils.capitalizeFirstLetter(locale.getDisplayLanguage(locale));
        }

        return languageDisplayName;
    }

    /**
     * Rewrites bibliographic three-letter codes to their terminological form, maps three-letter
     * results through isoMap and builds a Locale; "fre" becomes "fra", then "fr". Any exception,
     * including the null isoMap gives for an unlisted code, makes the method return null.
     */
    public static Locale getLocaleByIsoCode(String iso) {

        Locale locale = null;
        try {
            // Each replace works on substrings, so it applies wherever the pattern occurs in the
            // input, not only when it is the whole code.
            iso = iso.replace("fre", "fra")
                    .replace("ger", "deu")
                    .replace("alb", "sqi")
                    .replace("arm", "hye")
                    .replace("baq", "eus")
                    .replace("bur", "mya")
                    .replace("chi", "zho")
                    .replace("cze", "ces")
                    .replace("geo", "kat")
                    .replace("gre", "ell")
                    .replace("mac", "mkd")
                    .replace("may", "msa")
                    .replace("mao", "mri")
                    .replace("per", "fas")
                    .replace("rum", "ron")
                    .replace("slo", "slk")
                    .replace("tib", "bod")
                    .replace("wel", "cym");

            // Codes of any other length, for example a two-letter "de", skip the table and go
            // straight to the Locale constructor.
            if (iso.length() == 3) {
                iso = isoMap.get(iso);
            }

            locale = new Locale(iso);
        } catch (Exception e) {
        }

        return locale;
    }

    /**
     * The reverse of the rewrite in getLocaleByIsoCode, turning terminological codes back into
     * bibliographic ones, for example "deu" into "ger"; like that chain, it replaces substrings
     * anywhere in the string.
     */
    public static String getIsoReverted(String iso) {
        return iso.replace("fra", "fre")
                .replace("deu", "ger")
                .replace("sqi", "alb")
                .replace("hye", "arm")
                .replace("eus", "baq")
                .replace("mya", "bur")
                .replace("zho", "chi")
                .replace("ces", "cze")
                .replace("kat", "geo")
                .replace("ell", "gre")
                .replace("mkd", "mac")
                .replace("msa", "may")
                .replace("mri", "mao")
                .replace("fas", "per")
                .replace("ron", "rum")
                .replace("slk", "slo")
                .replace("bod", "tib")
                .replace("cym", "wel");
    }

    /**
     * Multiplies the free block count of the data partition by its block size and formats the byte
     * total with FormatSize.
     */
    public static String GetAvailableInternalMemorySize() {
        File path = android.os.Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        return FormatSize(availableBlocks * blockSize);
    }

    /**
     * Same calculation as GetAvailableInternalMemorySize but with the total block count.
     */
    public static String GetTotalInternalMemorySize() {
        File path = android.os.Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long totalBlocks = stat.getBlockCountLong();
        return FormatSize(totalBlocks * blockSize);
    }

    /**
     * Divides by 1024 at most three times and stops at GB, then groups digits with apostrophes.
     * For 1500 GB in bytes the value reaches 1500, an apostrophe goes in at offset 1, and the
     * result is "1'500GB"; 500 bytes gives "500" with no suffix.
     */
    public static String FormatSize(long size) {
        String suffix = null;

        if (size >= 1024) {
            suffix = "KB";
            size /= 1024;
            if (size >= 1024) {
                suffix = "MB";
                size /= 1024;

                if (size >= 1024) {
                    suffix = "GB";
                    size /= 1024;
                }
            }
        }

        // A size that rounds down to zero, including an input of 0, yields an empty string rather
        // than "0".
        if (size > 0) {
            StringBuilder resultBuffer = new StringBuilder(Long.toString(size));

            // Offsets are counted from the right in steps of three; the loop stops before position
            // 0, so no separator ever leads the number.
            int commaOffset = resultBuffer.length() - 3;
            while (commaOffset > 0) {
                resultBuffer.insert(commaOffset, '\'');
                commaOffset -= 3;
            }

            if (suffix != null) {
                resultBuffer.append(suffix);
            }
            return resultBuffer.toString();
        }

        return "";
    }


    /**
     * Checks run from cheapest to most costly: known 4K device models, then a system feature flag,
     * then the display-size system property, and finally the default display metrics.
     */
    public static boolean isUHD(Context context) {
        if (isSkyBox() ||
                isXiaomiMiBox4k()) {
            return true;
        }

        try {
            if (isSonyBravia() && context.getPackageManager().hasSystemFeature("com.sony.dtv.hardware.panel.qfhd")) {
                return true;
            }
        } catch (Exception ex) {
        }

        Process process = null;
        String str = "";
        try {
            // Android P and later read the vendor property name; older versions read the sys one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                process = Runtime.getRuntime().exec("getprop vendor.display-size");
            } else {
                process = Runtime.getRuntime().exec("getprop sys.display-size");
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            // Only the first output line is used, expected in the form "3840x2160".
            str = reader.readLine();
            process.destroy();
        } catch (IOException e) {
            return false;
        }

        if (str.equalsIgnoreCase("")) {
            return false;
        }

        int displaySizeWidth = 0;
        int displaySizeHeight = 0;
        try {
            // If the text has no "x" part, or a part is not a number, both sizes end up zero, or
            // only the height is zero when the width parsed first; only the both-zero case
            // triggers the metrics fallback below.
            displaySizeWidth = Integer.parseInt(str.split("x")[0]);
            displaySizeHeight = Integer.parseInt(str.split("x")[1]);
        } catch (Exception ex) {
            displaySizeHeight = 0;
        }

        // The window metrics are consulted only when the property gave no usable size at all.
        if (displaySizeWidth == 0 && displaySizeHeight == 0) {
            try {
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                DisplayMetrics metrics = new DisplayMetrics();
                display.getMetrics(metrics);
                displaySizeWidth = metrics.widthPixels;
                displaySizeHeight = metrics.heightPixels;
            } catch (Exception e) {
                return false;
            }
        }

        // Both dimensions must reach 3840 and 2160, so a 3840x1600 panel is not treated as UHD.
        if (displaySizeWidth >= 3840 && displaySizeHeight >= 2160) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Tunneled playback is turned on exactly when isUHD reports a UHD display.
     */
    public static boolean enableTunneledPlayback(Context context) {
        return isUHD(context);
    }

    /**
     * Serves as the prefix that getDeepLinkScheme joins to the lowercased partner code.
     */
    public static String getOldDeepLinkScheme() {
        return "quanora";
    }
}
