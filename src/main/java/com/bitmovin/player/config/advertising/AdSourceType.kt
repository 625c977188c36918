package com.bitmovin.player.config.advertising

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Describes the source type that is used for the ad.
 */
@Parcelize
enum class AdSourceType : Parcelable {
    /**
     * Use Google IMA as the ad source.
     */
    @SerializedName("ima")
    IMA,
    /**
     * Unknown ad.
     */
    @SerializedName("unknown")
    UNKNOWN,
    /**
     * A progressive ad (MP4, WebM etc.).
     */
    @SerializedName("progressive")
    PROGRESSIVE;
}
