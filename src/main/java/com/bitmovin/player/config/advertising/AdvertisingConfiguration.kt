package com.bitmovin.player.config.advertising

import android.os.Parcel
import android.os.Parcelable
import com.bitmovin.player.config.Configuration
import com.bitmovin.player.json.AdvertisingScheduleAdapter
import com.google.gson.annotations.JsonAdapter

/**
 * Container object for all ad related configuration settings.
 *
 * It possesses a list of ads that should be used in addition to a list of optional containers
 * for companion ads that will be displayed using Google IMA.
 *
 * @param companionAdContainers A list of container views in which companion ads will be displayed.
 * @param adItems Items that define which ads should be used.
 */
class AdvertisingConfiguration : Configuration {
    /**
     * Marked transient so Gson skips these view containers. They are also never parceled, so an
     * unparceled copy always has null here.
     */
    @Transient
    val companionAdContainers: List<CompanionAdContainer>?

    /**
     * Items that configure the ads that should be used.
     */
    @JsonAdapter(AdvertisingScheduleAdapter::class)
    val schedule: Array<out AdItem>

    /**
     * Provides a callback to the [IMAAdsManager] after it has been initialized.
     */
    var adsManagerAvailableCallback: AdsManagerAvailableCallback? = null

    /**
     * Provides a callback that is run before any `AdsLoader` initialization
     * has started.
     *
     * This can be used, for example, to monitor the loading of the SDK with
     * various debugging/profiling tools.
     */
    var beforeInitialization: BeforeInitializationCallback? = null

    constructor(
        companionAdContainers: List<CompanionAdContainer>? = null,
        vararg adItems: AdItem
    ) : super() {
        this.companionAdContainers = companionAdContainers
        schedule = adItems
    }

    constructor(vararg adItems: AdItem) : this(null, *adItems)

    private constructor(parcel: Parcel) : super(parcel) {
        // The read order (schedule, ads manager callback, before-initialization callback) must
        // match writeToParcel. A missing array becomes an empty schedule.
        schedule = parcel.createTypedArray(AdItem.CREATOR) ?: arrayOf()
        companionAdContainers = null

        val adsCallback = parcel.readParcelable<Parcelable>(
            AdsManagerAvailableCallback::class.java.classLoader
        )
        adsManagerAvailableCallback = adsCallback as AdsManagerAvailableCallback?

        val beforeInitializationCallback = parcel.readParcelable<Parcelable>(
            BeforeInitializationCallback::class.java.classLoader
        )
        beforeInitialization = beforeInitializationCallback as BeforeInitializationCallback?
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedArray(schedule, flags)

        (adsManagerAvailableCallback as? Parcelable)?.let {
            parcel.writeParcelable(it, flags)
        } ?: parcel.writeParcelable(null, 0)

        (beforeInitialization as? Parcelable)?.let {
            parcel.writeParcelable(it, flags)
        } ?: parcel.writeParcelable(null, 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AdvertisingConfiguration> =
            object : Parcelable.Creator<AdvertisingConfiguration> {
                override fun createFromParcel(source: Parcel): AdvertisingConfiguration {
                    return AdvertisingConfiguration(source)
                }

                override fun newArray(size: Int): Array<AdvertisingConfiguration?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
