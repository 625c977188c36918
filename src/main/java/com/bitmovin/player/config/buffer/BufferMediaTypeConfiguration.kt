/*
 * Holds one nullable forward buffer duration in seconds, defaulting to 50.0, and carries it across
 * an Android Parcel: writeToParcel writes it with writeValue, and CREATOR rebuilds an instance
 * through the parcel constructor, which reads it back.
 */
package com.bitmovin.player.config.buffer

import android.os.Parcel
import android.os.Parcelable
import com.bitmovin.player.config.Configuration

/**
 * The configuration for the buffer to set the `forwardDuration`.
 */
class BufferMediaTypeConfiguration() : Configuration() {
    /**
     * Sets the duration in seconds for which the media element will preload sources.
     */
    var forwardDuration: Double? = 50.0

    internal constructor(parcel: Parcel) : this() {
        // readValue returns a null that writeToParcel wrote, so a null duration survives the round
        // trip instead of falling back to 50.0.
        forwardDuration = parcel.readValue(Double::class.java.classLoader) as? Double
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(forwardDuration)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BufferMediaTypeConfiguration> =
            object : Parcelable.Creator<BufferMediaTypeConfiguration> {
                override fun createFromParcel(parcel: Parcel): BufferMediaTypeConfiguration {
                    return BufferMediaTypeConfiguration(parcel)
                }

                override fun newArray(size: Int): Array<BufferMediaTypeConfiguration?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
