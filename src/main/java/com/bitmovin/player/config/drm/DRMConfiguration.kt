package com.bitmovin.player.config.drm

import android.os.Parcel
import android.os.ParcelUuid
import android.os.Parcelable
import com.google.android.exoplayer2.drm.UnsupportedDrmException
import java.util.UUID

/**
 * Base configuration object for all DRM specific settings.
 * @param licenseUrl The license url used for DRM license requests [https://en.wikipedia.org/wiki/Digital_rights_management]
 * @property uuid The UUID of the drm.
 */
abstract class DRMConfiguration(
    val licenseUrl: String?,
    val uuid: UUID
) : Parcelable {
    /**
     * Optionally, one or more key/value strings can be added and will be included with license requests.
     * [https://en.wikipedia.org/wiki/Digital_rights_management]
     */
    var httpHeaders: Map<String, String>? = null

    /**
     * This boolean dictates whether the provision/key requests for the DRM SessionManager will be renewable or not.
     * This value is set to `true` by default.
     */
    var isLicenseRenewable: Boolean = true

    /**
     * This boolean dictates whether the DRM sessions should be kept alive or not.
     * This value is set to `false` by default.
     */
    private var shouldKeepDrmSessionsAlive: Boolean = false

    fun shouldKeepDrmSessionsAlive(): Boolean = shouldKeepDrmSessionsAlive

    fun setKeepDrmSessionsAlive(shouldKeepDrmSessionsAlive: Boolean) {
        this.shouldKeepDrmSessionsAlive = shouldKeepDrmSessionsAlive
    }

    /**
     * Reads licenseUrl, uuid, header count, header pairs, then the keep-alive byte, in the same
     * order as writeToParcel. A missing uuid throws IllegalStateException. isLicenseRenewable is
     * not in the parcel, so it is true after unparceling.
     */
    protected constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readParcelable<ParcelUuid>(
            ParcelUuid::class.java.classLoader
        )?.uuid ?: throw IllegalStateException()
    ) {
        val httpHeadersCount = parcel.readInt()
        // A count of 0 is read as null, so an empty header map comes back as null. For each index,
        // associateBy reads the key before the value, matching the written pairs.
        httpHeaders = if (httpHeadersCount > 0) {
            (0 until httpHeadersCount).associateBy(
                { parcel.readString() },
                { parcel.readString() }
            )
        } else {
            null
        }
        shouldKeepDrmSessionsAlive = parcel.readBooleanFromByte()
    }

    /**
     * A builder helping to instantiate the approprate DRM based on a UUID.
     *
     * **Note**: If the UUID is not supported the
     * [.build] method will throw an [UnsupportedDrmException].
     */
    class Builder {
        var licenseUrl: String?
        var uuid: UUID?
        var httpHeaders: MutableMap<String, String>?

        constructor() {
            licenseUrl = null
            uuid = null
            httpHeaders = null
        }

        constructor(licenseUrl: String?, uuid: UUID?, httpHeaders: MutableMap<String, String>?) {
            this.licenseUrl = licenseUrl
            this.uuid = uuid
            this.httpHeaders = httpHeaders
        }

        /**
         * The UUID of the drm.
         * @param uuid The UUID to set.
         */
        fun uuid(uuid: UUID?): Builder {
            this.uuid = uuid
            return this
        }

        /**
         * The license url used for DRM license requests.
         * [https://en.wikipedia.org/wiki/Digital_rights_management]
         */
        fun licenseUrl(licenseUrl: String): Builder {
            this.licenseUrl = licenseUrl
            return this
        }

        /**
         * Optionally, one or more key/value strings can be added and will be included with license requests.
         * [https://en.wikipedia.org/wiki/Digital_rights_management]
         */
        fun httpHeaders(httpHeaders: HashMap<String, String>): DRMConfiguration.Builder {
            this.httpHeaders = httpHeaders
            return this
        }

        /**
         * Adds a single key/value string pair to the http headers.
         * @see httpHeaders
         */
        fun putHttpHeader(key: String, value: String): Builder {
            // The map is created lazily. A map given to httpHeaders() is stored by reference, so
            // later puts change the caller's map.
            val headers = httpHeaders ?: mutableMapOf()
            headers[key] = value
            httpHeaders = headers
            return this
        }

        /**
         * Builds a instance for supported DRM technologies.
         * @throws UnsupportedDrmException if an unsupported UUID is set.
         * @return [WidevineConfiguration] instance.
         */
        @Throws(UnsupportedDrmException::class)
        fun build(): WidevineConfiguration {
            // Only the Widevine UUID is accepted, matched on its string form. A null or other UUID
            // throws UnsupportedDrmException.
            val configuration = when (uuid?.toString()) {
                WidevineConfiguration.UUID.toString() -> WidevineConfiguration(licenseUrl)
                else -> throw UnsupportedDrmException(UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME)
            }
            // The builder's map is shared, not copied, so later builder puts also reach this
            // configuration.
            configuration.httpHeaders = httpHeaders
            return configuration
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(licenseUrl)
        dest.writeParcelable(ParcelUuid(uuid), flags)
        val headers = httpHeaders
        if (headers != null) {
            dest.writeInt(headers.size)
            for ((k, v) in headers) {
                dest.writeString(k)
                dest.writeString(v)
            }
        } else {
            // A null map is written as count 0, the same as an empty one.
            dest.writeInt(0)
        }
        // The flag is stored as a byte (1 for true, 0 for false) and read back with
        // readBooleanFromByte.
        dest.writeBooleanAsByte(shouldKeepDrmSessionsAlive)
    }
}
