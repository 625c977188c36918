/*
 * Implements PictureInPictureHandler for one activity. Entering needs both API 26 and the system
 * feature. Checking and leaving look only at the activity's current mode. The player argument is
 * not used.
 */
package com.bitmovin.player.ui

import android.app.Activity
import android.app.PictureInPictureParams
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import com.bitmovin.player.BitmovinPlayer
import com.bitmovin.player.util.AndroidVersion

/**
 * Puts the activity into picture-in-picture where the system offers it (Android 8 and later on a
 * device with the feature).
 */
class DefaultPictureInPictureHandler(
    private val activity: Activity,
    @Suppress("UNUSED_PARAMETER") player: BitmovinPlayer,
) : PictureInPictureHandler {
    override fun isPictureInPictureAvailable(): Boolean =
        AndroidVersion.sdkInt() >= Build.VERSION_CODES.O &&
            activity.packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)

    /**
     * isInPictureInPictureMode exists from API 24, so this check has its own version guard,
     * separate from the availability check.
     */
    override fun isPictureInPicture(): Boolean =
        AndroidVersion.sdkInt() >= Build.VERSION_CODES.N && activity.isInPictureInPictureMode

    override fun enterPictureInPicture() {
        if (isPictureInPictureAvailable()) {
            // PictureInPictureParams requires API 26, and this line is reached only after
            // isPictureInPictureAvailable has confirmed that level.
            activity.enterPictureInPictureMode(PictureInPictureParams.Builder().build())
        }
    }

    /**
     * The system has no call to leave picture-in-picture: bringing the activity to the front
     * returns it to full size. A finishing activity is not brought back, as that would start a new
     * one.
     */
    override fun exitPictureInPicture() {
        if (isPictureInPicture() && !activity.isFinishing) {
            activity.startActivity(
                Intent(activity, activity.javaClass).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT),
            )
        }
    }
}
