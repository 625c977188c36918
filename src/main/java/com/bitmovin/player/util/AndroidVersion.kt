/*
 * Reads the running device's API level, which the version-gated calls compare against.
 */
package com.bitmovin.player.util

import android.os.Build

object AndroidVersion {
    @JvmStatic
    fun sdkInt(): Int = Build.VERSION.SDK_INT
}
