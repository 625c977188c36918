/*
 * Holds one offline option, whether DRM licenses are handled automatically (true by default), and
 * moves it across a Parcel. writeToParcel stores the flag as an int, and CREATOR rebuilds the
 * object by reading that int back.
 */
package com.bitmovin.player.offline

import android.os.Parcel
import android.os.Parcelable
import com.bitmovin.player.config.Configuration

class OfflineTweaksConfiguration constructor(
        val shouldAutomaticallyHandleDrmLicenses: Boolean = true
) : Configuration() {

    override fun writeToParcel(out: Parcel, flags: Int)  = out.run {
        writeInt(if (shouldAutomaticallyHandleDrmLicenses) 1 else 0)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<OfflineTweaksConfiguration> = ParcelCreator()
    }

    class ParcelCreator : Parcelable.Creator<OfflineTweaksConfiguration> {
        override fun createFromParcel(parcel: Parcel) = parcel.run {
            OfflineTweaksConfiguration(
                    shouldAutomaticallyHandleDrmLicenses = readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<OfflineTweaksConfiguration?> {
            return arrayOfNulls(size)
        }
    }
}
