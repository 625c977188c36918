/*
 * Gathers the three per-content paths in one place; the track-state and cache paths come from the
 * helpers next to OfflineContent, and the license file is named here.
 */
package com.bitmovin.player.offline

import java.io.File

/**
 * Where an offline content's files are: its track states, its license and its download cache.
 */
internal object OfflineFiles {
    fun trackStateFile(offlineContent: OfflineContent): String = getTrackStateFilePath(offlineContent)

    fun contentFile(offlineContent: OfflineContent): File = File(offlineContent.rootDirectory, "license")

    fun cacheDirectory(offlineContent: OfflineContent): File = getCacheDirectory(offlineContent)
}
