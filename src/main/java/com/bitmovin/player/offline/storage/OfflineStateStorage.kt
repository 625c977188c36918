/*
 * Persists one DownloadManagerState as its constant name in a file, creating parent folders on
 * write.
 */
package com.bitmovin.player.offline.storage

import java.io.File
import java.io.IOException

/**
 * Keeps a download manager state in a file; IDLE when none is stored.
 */
internal class OfflineStateStorage(private val file: File) {
    /**
     * A missing file or a name that matches no constant reads as IDLE, so renaming a constant
     * makes older files read IDLE.
     */
    fun read(): DownloadManagerState =
        file.takeIf { it.exists() }?.readText()?.trim()?.let { name ->
            DownloadManagerState.values().firstOrNull { it.name == name }
        } ?: DownloadManagerState.IDLE

    @Throws(IOException::class)
    fun write(state: DownloadManagerState) {
        file.parentFile?.mkdirs()
        file.writeText(state.name)
    }

    fun reset() {
        file.delete()
    }
}
