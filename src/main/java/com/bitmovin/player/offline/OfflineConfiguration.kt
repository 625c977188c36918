package com.bitmovin.player.offline

import android.os.Parcel
import android.os.Parcelable
import com.bitmovin.player.config.Configuration
import com.bitmovin.player.offline.service.BitmovinDownloadService
import com.google.android.exoplayer2.scheduler.Requirements

/**
 * Used for configuring the offline feature. This can be used to control certain behaviours like the maximum number of
 * concurrent downloads.
 */
public class OfflineConfiguration(
    /**
     * The maximum number of concurrent downloads. Default value is 3.
     */
    public var maxSimultaneousDownloads: Int = 3,

    /**
     * The maximum number of concurrent segment downloads. Default value is 3.
     */
    public var maxSimultaneousSegmentDownloads: Int = 3,

    /**
     * The requirements for the download operations. Default value is
     * [BitmovinDownloadService.DEFAULT_REQUIREMENTS].
     */
    public var requirements: Requirements = BitmovinDownloadService.DEFAULT_REQUIREMENTS,

    /**
     * Sets the configuration for the not officially supported features.
     */
    public val tweaksConfiguration: OfflineTweaksConfiguration = OfflineTweaksConfiguration()
) : Configuration() {

    /**
     * Write order must match the read order in createFromParcel: two ints, the Requirements
     * parcelable, then the tweaks fields. Changing one side alone shifts every later field.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(maxSimultaneousDownloads)
        out.writeInt(maxSimultaneousSegmentDownloads)
        out.writeParcelable(requirements, flags)
        tweaksConfiguration.writeToParcel(out, flags)
    }

    class OfflineConfigurationCreator : Parcelable.Creator<OfflineConfiguration> {
        override fun createFromParcel(parcel: Parcel): OfflineConfiguration {
            // Arguments are evaluated left to right, so each read consumes the parcel in the order
            // writeToParcel wrote it.
            return OfflineConfiguration(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readParcelable(OfflineConfiguration::class.java.classLoader) as Requirements,
                OfflineTweaksConfiguration.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<OfflineConfiguration?> = arrayOfNulls(size)
    }

    public companion object {
        /**
         * Creates [OfflineConfiguration] instances from a [Parcel].
         */
        @JvmField
        public val CREATOR: Parcelable.Creator<OfflineConfiguration> = OfflineConfigurationCreator()
    }
}
