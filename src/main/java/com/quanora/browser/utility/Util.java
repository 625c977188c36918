/*
 * Static helpers for app version info, a check for whether a package is installed, repeated URL
 * decoding, and device brand and model strings. It also covers the app language, stored in default
 * SharedPreferences under the key from R.string.saved_language, with getWebSiteLanguage narrowing
 * that stored value to one of four codes.
 */
package com.quanora.browser.utility;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.preference.PreferenceManager;

import com.quanora.Utils.Utils;
import com.quanora.browser.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Locale;

public class Util {

    public static String getVersionName(Activity activity) {
        // Stays empty if the package lookup throws NameNotFoundException.
        String versionName = "";
        try {
            PackageManager manager = activity.getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    activity.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }

    public static String getVersionCode(Activity activity) {
        String versionCode = "";
        try {
            // ---get the package info---
            PackageManager pm = activity.getApplicationContext().getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(activity.getApplicationContext().getPackageName(), 0);
            // From API 28 the long version code is cast to int, which drops its upper 32 bits;
            // older devices read the int field directly.
            int code = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ?
                    (int)packageInfo.getLongVersionCode() : packageInfo.versionCode;
            versionCode = code + "";
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionCode;
    }

    public static boolean isSkyPhoenixInstalled(Context context) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, and that
            // becomes false.
            context.getPackageManager().getPackageInfo("sky.ch", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String decodeUrl(String url){
        String prevURL="";
        String decodeURL=url;
        // Decodes repeatedly until a pass changes nothing, so multiply-encoded input ends fully
        // decoded. For example, "%2541" becomes "%41", then "A", and the next pass leaves "A", so
        // the loop stops. Each pass also turns "+" into a space.
        while(!prevURL.equals(decodeURL))
        {
            prevURL=decodeURL;
            try {
                decodeURL= URLDecoder.decode( decodeURL, "UTF-8" );
            } catch ( UnsupportedEncodingException e ) {
                // An unsupported charset makes the whole result an empty string.
                return "";
            } catch ( IllegalArgumentException e ) {
                // a "%" that starts no escape is the URL's own: it stays as last decoded
                return decodeURL;
            }
        }
        return decodeURL;
    }

    public static String getWebSiteLanguage(final Context context) {
        String language = "en";
        // Only fr, de and it pass through; any other stored value, such as "es", maps to en. Each
        // branch reads preferences again.
        if (getApplicationLanguage(context).equals("fr"))
            language = "fr";
        else if (getApplicationLanguage(context).equals("de"))
            language = "de";
        else if (getApplicationLanguage(context).equals("it"))
            language = "it";

        return (language);
    }

    public static String GetAppName(String partnerCode) {
        String appName = "Sky";
        // Any code other than "HOLLY" keeps the default name; a null partnerCode throws
        // NullPointerException.
        if (partnerCode.equals("HOLLY"))
            appName = "HollyStar";
        return appName;
    }

    public static String getBrand() {
        // Slashes become hyphens before capitalizing; for example, "acme/pro" becomes "Acme-pro".
        return capitalize(Build.BRAND.replace('/', '-'));
    }

    public static String getModel() {
        return capitalize(Build.MODEL.replace('/', '-'));
    }

    public static String getTags() {
        return Build.TAGS;
    }

    private static String capitalize(String s) {
        // Null or empty input gives ""; otherwise only the first character can change.
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    public static String getApplicationLanguage(final Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // If no language has been saved, the device locale's language is returned.
        String language = defaultSharedPreferences.getString(context.getString(R.string.saved_language), Locale.getDefault().getLanguage());
        return (language);
    }

    public static boolean saveApplicationLanguage(final Context context, String language) {
        String oldLanguage = getApplicationLanguage(context);
        // The change test ignores case, so saving "FR" over "fr" returns false even though "FR" is
        // what gets stored.
        boolean languageHasChanged = oldLanguage.equalsIgnoreCase(language) == false;
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = defaultSharedPreferences.edit();
        editor.putString(context.getString(R.string.saved_language), language);
        // commit writes synchronously, so getApplicationLanguage sees the new value by the time
        // Utils.setLanguage runs and this method returns.
        editor.commit();
        Utils.setLanguage(context, language);
        return languageHasChanged;
    }
}
