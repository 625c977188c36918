package com.bitmovin.player.util

import android.content.Context
import android.content.Intent

/**
 * Makes the Android objects that the player's parts hand to the system.
 */
object DispatcherProviders {
    @JvmStatic
    fun getInstance(): DispatcherProviders = this

    fun createIntent(context: Context, cls: Class<*>): Intent = Intent(context, cls)
}
