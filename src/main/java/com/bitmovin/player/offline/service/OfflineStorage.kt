/*
 * Reads, writes and deletes a content's DRM license through a license file located from the
 * content's file, and checks for a network before work that needs one. Every call locates the file
 * anew, so nothing is held between calls.
 */
package com.bitmovin.player.offline.service

import android.content.Context
import android.net.ConnectivityManager
import com.bitmovin.player.NoConnectionException
import com.bitmovin.player.offline.OfflineContent
import com.bitmovin.player.offline.OfflineFiles
import com.bitmovin.player.offline.file.forFile

/**
 * Keeps each content's offline DRM license beside its downloads.
 */
internal class OfflineStorage(private val context: Context) {
    private fun licenseFile(offlineContent: OfflineContent) = forFile(OfflineFiles.contentFile(offlineContent))

    fun readLicense(offlineContent: OfflineContent): ByteArray? = licenseFile(offlineContent).license

    fun writeLicense(offlineContent: OfflineContent, license: ByteArray) {
        licenseFile(offlineContent).license = license
    }

    fun deleteLicense(offlineContent: OfflineContent): Boolean = licenseFile(offlineContent).clear()

    @Throws(NoConnectionException::class)
    fun requireConnection() {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        @Suppress("DEPRECATION")
        if (connectivityManager.activeNetworkInfo?.isConnected != true) {
            throw NoConnectionException("No network connection")
        }
    }
}
