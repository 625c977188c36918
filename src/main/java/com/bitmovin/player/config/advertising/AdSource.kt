/*
 * An ad source that can be parcelled, so it can be stored inside AdItem's parcel.
 */
package com.bitmovin.player.config.advertising

import android.os.Parcel
import android.os.Parcelable

/**
 * An ad tag URL and the kind of ad it points to.
 */
class AdSource(val type: AdSourceType, val tag: String) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The type is written as its own Parcelable, so it is read back with its class loader.
        dest.writeParcelable(type, flags)
        dest.writeString(tag)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AdSource> {
            // Reads the fields in the order they were written; both are non-null when written,
            // hence the !! marks.
            override fun createFromParcel(parcel: Parcel) = AdSource(
                parcel.readParcelable(AdSourceType::class.java.classLoader)!!,
                parcel.readString()!!,
            )

            override fun newArray(size: Int) = arrayOfNulls<AdSource>(size)
        }
    }
}
