/*
 * Widevine DRM settings: the license URL and an optional preferred security level. It extends
 * DRMConfiguration with Widevine's system id and adds one parcelled field.
 */
package com.bitmovin.player.config.drm

import android.os.Parcel
import android.os.Parcelable

class WidevineConfiguration : DRMConfiguration {
    /**
     * The Widevine security level to ask for, such as "L3"; null leaves the device's choice.
     */
    var preferredSecurityLevel: String? = null

    /**
     * The system id is always the Widevine UUID, so callers only supply the license URL.
     */
    constructor(licenseUrl: String?) : super(licenseUrl, UUID)

    /**
     * The parent's fields are read first, matching writeToParcel, which writes them before the
     * security level.
     */
    private constructor(parcel: Parcel) : super(parcel) {
        preferredSecurityLevel = parcel.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        // This must stay last, since the parcel constructor reads it after the parent's fields.
        dest.writeString(preferredSecurityLevel)
    }

    companion object {
        /**
         * A class-level alias of DRMSystems.WIDEVINE_UUID, used by the constructor.
         */
        @JvmField
        val UUID: java.util.UUID = DRMSystems.WIDEVINE_UUID

        @JvmField
        val CREATOR = object : Parcelable.Creator<WidevineConfiguration> {
            override fun createFromParcel(parcel: Parcel) = WidevineConfiguration(parcel)

            override fun newArray(size: Int) = arrayOfNulls<WidevineConfiguration>(size)
        }
    }
}
