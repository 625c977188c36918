/*
 * Turns content download and deletion events into license requests or releases, but only while the
 * current offline configuration allows automatic DRM handling.
 */
package com.bitmovin.player.offline

import com.bitmovin.player.NoConnectionException
import com.bitmovin.player.offline.service.LicenseManager

/**
 * Lets the downloader handle the DRM license with the content, unless the configuration's tweaks
 * turn that off.
 */
internal class OfflineContentManagerCallback(private val licenseManager: LicenseManager) {
    /**
     * Read on every call, so a configuration set later applies to the next event.
     */
    private val automatic: Boolean
        get() = OfflineSettings.getOfflineConfiguration().tweaksConfiguration.shouldAutomaticallyHandleDrmLicenses

    fun onContentDownloaded() {
        if (!automatic) return
        try {
            // A first fetch, not a renewal; with no connection the exception is printed and no
            // license is fetched.
            licenseManager.downloadLicense(false)
        } catch (e: NoConnectionException) {
            e.printStackTrace()
        }
    }

    fun onContentDeleted() {
        if (automatic) licenseManager.releaseLicense()
    }
}
