package com.bitmovin.player.config.drm

import android.os.Parcel
import kotlinx.parcelize.Parceler
import kotlinx.parcelize.Parcelize

/**
 * A configuration option to set up ClearKey support in the player.
 *
 * @property entries Key configurations for one or multiple key IDs.
 * The `key` has to be a 16-byte base64-encoded ASCII AES key.
 * The optional `kid` is a base64-encoded ASCII key ID that
 * identifies the `key`.
 */
@Parcelize
class ClearKeyConfiguration(
    vararg val entries: ClearKeyConfigurationEntry
) : DRMConfiguration(
    licenseUrl = null,
    uuid = DRMSystems.CLEARKEY_UUID
) {
    /**
     * A configuration option to set up ClearKey support in the player.
     *
     * @param key A 16-byte base64-encoded ASCII AES key.
     * @param kid A base64-encoded ASCII key ID that is used to identify the key.
     */
    constructor(key: String, kid: String? = null) : this(ClearKeyConfigurationEntry(key, kid))

    /**
     * Parcels the headers and the keep-alive flag of the base class with the entries; the license
     * URL and the UUID are fixed for ClearKey.
     */
    companion object : Parceler<ClearKeyConfiguration> {
        override fun ClearKeyConfiguration.write(parcel: Parcel, flags: Int) {
            parcel.writeParcelableArray(entries, flags)
            parcel.writeValue(httpHeaders)
            parcel.writeBooleanAsByte(shouldKeepDrmSessionsAlive())
        }

        @Suppress("UNCHECKED_CAST")
        override fun create(parcel: Parcel): ClearKeyConfiguration {
            val entries = parcel.readParcelableArray(ClearKeyConfigurationEntry::class.java.classLoader)!!
            return ClearKeyConfiguration(*entries.map { it as ClearKeyConfigurationEntry }.toTypedArray()).apply {
                httpHeaders = parcel.readValue(null) as Map<String, String>?
                setKeepDrmSessionsAlive(parcel.readBooleanFromByte())
            }
        }
    }
}
