/*
 * Base class that gives every player configuration Parcelable support with no state of its own.
 */
package com.bitmovin.player.config

import android.os.Parcel
import android.os.Parcelable

/**
 * Base of the player's configurations. It holds no state of its own, so it writes nothing to a
 * parcel and reads nothing back.
 */
abstract class Configuration() : Parcelable {
    protected constructor(@Suppress("UNUSED_PARAMETER") parcel: Parcel) : this()

    override fun writeToParcel(parcel: Parcel, flags: Int) {}

    /**
     * 0 means the parcel holds no special objects such as file descriptors.
     */
    override fun describeContents(): Int = 0
}
