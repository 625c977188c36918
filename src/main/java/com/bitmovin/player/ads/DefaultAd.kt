/*
 * Holds the duration, id and media file URL of an ad built at playback time; the remaining Ad
 * properties return constants.
 */
package com.bitmovin.player.ads

import com.bitmovin.player.model.advertising.Ad

/**
 * A linear ad played from its tag's media file, without a click-through.
 */
internal data class DefaultAd(
    val duration: Double,
    val id: String?,
    val mediaFileUrl: String?,
) : Ad {
    override val isLinear: Boolean
        get() = true

    override val clickThroughUrl: String?
        get() = null
}
