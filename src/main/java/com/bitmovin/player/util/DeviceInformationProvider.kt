/*
 * Gives the display size. DeviceInformation reads it fresh from the display metrics on every
 * access and keeps no copy.
 */
package com.bitmovin.player.util

import android.content.Context

interface DeviceInformationProvider {
    /** The display's size in pixels. */
    val resolution: Resolution
}

class DeviceInformation(private val context: Context) : DeviceInformationProvider {
    override val resolution: Resolution
        get() = context.resources.displayMetrics.let { Resolution(it.widthPixels, it.heightPixels) }
}
