package com.bitmovin.player.offline

import android.content.Context
import com.bitmovin.player.DrmLicenseKeyExpiredException
import com.bitmovin.player.LicenseInformationException
import com.bitmovin.player.NoConnectionException
import com.bitmovin.player.UnsupportedDrmException
import com.bitmovin.player.config.media.SourceItem
import com.bitmovin.player.offline.options.OfflineContentOptions
import com.bitmovin.player.offline.service.BitmovinDownloadService
import com.bitmovin.player.offline.service.LicenseManager
import com.bitmovin.player.offline.service.OfflineDownloader
import com.bitmovin.player.offline.service.OfflineStorage
import com.bitmovin.player.util.DispatcherProviders
import com.google.android.exoplayer2.util.Util
import java.io.IOException

/**
 * Takes care of the offline process. The process starts by initializing the [OfflineContentManager] object with
 * an instance of [SourceItem].
 * Each [OfflineContentManager] manages only one [SourceItem].
 */
public class OfflineContentManager private constructor(
    sourceItem: SourceItem,
    location: String,
    id: String,
    listener: OfflineContentManagerListener,
    context: Context,
    downloadService: Class<out BitmovinDownloadService>,
    flags: Int = 0
) {
    private val offlineContent: OfflineContent = OfflineContent(sourceItem, location, id)
    private val offlineStorage = OfflineStorage(context)
    /**
     * Both helpers share one OfflineStorage instance and the same shared resources from
     * OfflineSettings.
     */
    private val licenseManager = LicenseManager(
        offlineContent,
        listener,
        context,
        offlineStorage,
        OfflineSettings.getSharedResources()
    )
    /**
     * Built after licenseManager because its callback wraps that instance.
     */
    private val downloader = OfflineDownloader(
        offlineContent,
        listener,
        context,
        downloadService,
        offlineStorage,
        OfflineContentManagerCallback(licenseManager),
        OfflineSettings.getSharedResources(),
        flags
    )

    /**
     * Deletes downloaded DRM licenses and all downloaded files.
     */
    public fun deleteAll() {
        downloader.deleteAll()
    }

    /**
     * Will download and store the DRM license.
     * Using the callback of [OfflineContentManagerListener.onDrmLicenseUpdated] will indicate if a license was
     * downloaded successfully.
     */
    @Throws(NoConnectionException::class)
    public fun downloadLicense() {
        // false requests a first download. renewOfflineLicense passes true for the same call.
        licenseManager.downloadLicense(false)
    }

    public val offlineSourceItem: OfflineSourceItem
        @Throws(IOException::class, DrmLicenseKeyExpiredException::class)
        get() = downloader.getOfflineSourceItem()

    public fun getOptions() {
        downloader.getOptions()
    }

    public val remainingOfflineLicenseDuration: DrmLicenseInformation?
        @Throws(IOException::class, UnsupportedDrmException::class, LicenseInformationException::class)
        get() = licenseManager.getRemainingOfflineLicenseDuration()

    public val usedStorage: Long
        get() = downloader.getUsedStorage()

    /**
     * Processes the given [OfflineContentOptions].
     */
    @Throws(NoConnectionException::class)
    public fun process(offlineContentOptions: OfflineContentOptions) {
        downloader.process(offlineContentOptions)
    }

    /**
     * Releases the offline component. It must be invoked to release resources after the [OfflineContentManager]
     * component is no longer required.
     */
    public fun release() {
        // Both helpers must be released. After this, the manager should not be used again.
        licenseManager.release()
        downloader.release()
    }

    /**
     * Releases the offline DRM license that was downloaded.
     * Using the callback of [OfflineContentManagerListener.onDrmLicenseRemoved] will indicate if a license was removed
     * successfully.
     */
    public fun releaseLicense() {
        licenseManager.releaseLicense()
    }

    /**
     * Renews the offline DRM license that was downloaded.
     * Using the callback of [OfflineContentManagerListener.onDrmLicenseUpdated] will indicate if a license was
     * updated successfully.
     */
    @Throws(NoConnectionException::class)
    public fun renewOfflineLicense() {
        // true makes this a renewal of the stored license rather than a first download.
        licenseManager.downloadLicense(true)
    }

    /**
     * Resume all queued downloads.
     */
    public fun resume() {
        downloader.resume()
    }

    /**
     * Suspend all queued downloads.
     */
    public fun suspend() {
        downloader.suspend()
    }

    public companion object {
        /**
         * The getter runs on every access, so it always reflects the latest
         * setOfflineConfiguration call.
         */
        @JvmStatic
        public val offlineConfiguration: OfflineConfiguration
            get() = OfflineSettings.getOfflineConfiguration()

        /**
         * Create new [OfflineContentManager] to download the specified [SourceItem].
         *
         * @param sourceItem A valid [SourceItem]
         * @param location The location used for the offline content
         * @param id An identifier for querying the offline resource.
         * @param listener A [OfflineContentManagerListener] for processing offline download callbacks.
         * @param context The context which is using the [OfflineContentManager].
         *
         * @return a new [OfflineContentManager].
         */
        @JvmStatic
        public fun getOfflineContentManager(
            sourceItem: SourceItem,
            location: String,
            id: String,
            listener: OfflineContentManagerListener,
            context: Context
        ): OfflineContentManager {
            // The download service class is read once here. A later setDownloadServiceClass call
            // affects only managers created afterwards.
            return OfflineContentManager(
                sourceItem,
                location,
                id,
                listener,
                context,
                OfflineSettings.getDownloadServiceClass()
            )
        }

        /**
         * Create new [OfflineContentManager] to download the specified [SourceItem].
         *
         * @param sourceItem A valid [SourceItem]
         * @param location The location used for the offline content
         * @param id An identifier for querying the offline resource.
         * @param listener A [OfflineContentManagerListener] for processing offline download callbacks.
         * @param context The context which is using the [OfflineContentManager].
         * @param flags Not supported any more.
         *
         * @return a new [OfflineContentManager].
         */
        @Deprecated(
            "flags parameter is not supported any more.",
            ReplaceWith("getOfflineContentManager(sourceItem, location, id, listener, context)")
        )
        @JvmStatic
        public fun getOfflineContentManager(
            sourceItem: SourceItem,
            location: String,
            id: String,
            listener: OfflineContentManagerListener,
            context: Context,
            flags: Int
        ): OfflineContentManager {
            // The flags value is passed to OfflineDownloader unchanged.
            return OfflineContentManager(
                sourceItem,
                location,
                id,
                listener,
                context,
                OfflineSettings.getDownloadServiceClass(),
                flags
            )
        }

        /**
         * Sets the [BitmovinDownloadService] class to be used. Throws an [IllegalArgumentException] if a different
         * class was already set.
         *
         * @param downloadServiceClass Class of the download service to be used
         */
        @JvmStatic
        public fun setDownloadServiceClass(downloadServiceClass: Class<out BitmovinDownloadService>) {
            // Setting the same class again passes, so repeated calls with one class are harmless.
            // Only switching to a different class once one is set fails.
            require(
                OfflineSettings.getCustomDownloadServiceClass() == null ||
                    OfflineSettings.getCustomDownloadServiceClass() == downloadServiceClass
            ) {
                "Using different download services is not allowed. " +
                        "Already set to ${OfflineSettings.getCustomDownloadServiceClass()?.simpleName}"
            }
            OfflineSettings.setDownloadServiceClass(downloadServiceClass)
        }

        /**
         * Configures the offline feature.
         *
         * @param offlineConfiguration configuration for offline settings
         */
        @Deprecated(
            "Additional parameter context required.",
            ReplaceWith("setOfflineConfiguration(context, offlineConfiguration)")
        )
        @JvmStatic
        public fun setOfflineConfiguration(offlineConfiguration: OfflineConfiguration) {
            // Only stores the configuration. A running download service is not asked to reload it,
            // unlike the overload taking a Context.
            OfflineSettings.setOfflineConfiguration(offlineConfiguration)
        }

        /**
         * Configures the offline feature and asks the download service to reload its configuration.
         *
         * @param context context used to start the download service
         * @param offlineConfiguration configuration for offline settings
         */
        @JvmStatic
        public fun setOfflineConfiguration(context: Context, offlineConfiguration: OfflineConfiguration) {
            // Stored before the intent is sent, so the service sees the new values when it handles
            // the reload action.
            OfflineSettings.setOfflineConfiguration(offlineConfiguration)
            DispatcherProviders.get().createIntent(context, OfflineSettings.getDownloadServiceClass())
                .apply {
                    action = BitmovinDownloadService.ACTION_RELOAD_CONFIGURATION
                    // Util.startForegroundService uses startForegroundService from API 26. On
                    // those versions the service must call startForeground soon after starting.
                    putExtra(BitmovinDownloadService.EXTRA_FOREGROUND, true)
                }
                .let { Util.startForegroundService(context, it) }
        }
    }
}
