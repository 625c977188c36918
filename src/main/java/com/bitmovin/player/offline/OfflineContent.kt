/*
 * Names an offline item's storage folder, which is the id under the location, and the cache and
 * track-state paths inside it.
 */
package com.bitmovin.player.offline

import com.bitmovin.player.config.media.SourceItem
import java.io.File

/**
 * One item's offline content: its source and the folder (location/id) that holds its downloads.
 */
internal class OfflineContent(val sourceItem: SourceItem, location: String, id: String) {
    val contentID: String = id
    /**
     * For example, location "a" and id "b" give the folder a/b.
     */
    val rootDirectory: File = File(location, id)
}

internal fun getCacheDirectory(offlineContent: OfflineContent): File = File(offlineContent.rootDirectory, "cache")

internal fun getTrackStateFilePath(offlineContent: OfflineContent): String =
    File(offlineContent.rootDirectory, "track_states").path
