/*
 * Reads, writes and removes a license kept as the raw bytes of one file. Writing creates missing
 * parent folders and replaces earlier contents, and null deletes the file.
 */
package com.bitmovin.player.offline.file

import java.io.File

/**
 * Keeps an offline DRM license in one file; a missing file is no license.
 */
internal class FileOfflineHandler(private val file: File) {
    var license: ByteArray?
        get() = file.takeIf { it.exists() }?.readBytes()
        set(value) {
            if (value == null) {
                file.delete()
            } else {
                file.parentFile?.mkdirs()
                file.writeBytes(value)
            }
        }

    /** Removes the license; true when there was one. */
    fun clear(): Boolean = file.delete()
}
