/*
 * An ad scheduled at a position, with fallback sources and an optional content duration to
 * replace. It is Parcelable, so it can travel through intents and bundles.
 */
package com.bitmovin.player.config.advertising

import android.os.Parcel
import android.os.Parcelable

/**
 * An ad to schedule at [position] ("pre", "post", or a time in seconds): the first source that
 * loads is played, the others are fallbacks.
 */
class AdItem @JvmOverloads constructor(
    val position: String,
    vararg val sources: AdSource,
    val replaceContentDuration: Double? = null,
) : Parcelable {
    /**
     * The write order must match the read order in createFromParcel: position, then sources, then
     * the optional duration.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(position)
        dest.writeTypedArray(sources, flags)
        // writeValue can write null, so an unset duration comes back as null.
        dest.writeValue(replaceContentDuration)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AdItem> {
            // The !! marks assume the parcel was written by writeToParcel, which always writes a
            // position and a source array.
            override fun createFromParcel(parcel: Parcel) = AdItem(
                parcel.readString()!!,
                *parcel.createTypedArray(AdSource.CREATOR)!!,
                replaceContentDuration = parcel.readValue(Double::class.java.classLoader) as Double?,
            )

            override fun newArray(size: Int) = arrayOfNulls<AdItem>(size)
        }
    }
}
