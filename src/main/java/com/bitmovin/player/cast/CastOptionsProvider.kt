/*
 * Builds the Cast framework's options with the receiver application id that the
 * BitmovinCastManager singleton holds.
 */
package com.bitmovin.player.cast

import android.content.Context
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider

/**
 * Hands the cast manager's receiver application id to the Cast framework; the manifest names this
 * class.
 */
class CastOptionsProvider : OptionsProvider {
    /**
     * The id is read each time the framework asks, so it reflects the manager's value at that
     * moment.
     */
    override fun getCastOptions(context: Context): CastOptions =
        CastOptions.Builder()
            .setReceiverApplicationId(BitmovinCastManager.getInstance().applicationId)
            .build()
}
