// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): the
// engine's helpers that the player library calls.
package com.google.android.exoplayer2.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

public final class Util {
    private Util() {}

    /** "app/version (Linux;Android release)", the user agent the app's requests name themselves by. */
    public static String getUserAgent(Context context, String applicationName) {
        String versionName;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "?";
        }
        // Omits the library version token that ExoPlayer appends to this user agent.
        return applicationName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }

    /** Starts a foreground service from API 26, a plain service before. */
    public static ComponentName startForegroundService(Context context, Intent intent) {
        return Build.VERSION.SDK_INT >= 26 ? context.startForegroundService(intent) : context.startService(intent);
    }
}
