/*
 * Parses a track state file into TrackState entries, mapping each key through the caller's
 * deserializers.
 */
package com.bitmovin.player.offline.trackstate

import java.io.File
import java.io.IOException

/**
 * Stored track states, one a line: the key, a tab, the download state. A key that no deserializer
 * reads stands for the whole content.
 */
internal class TrackStateFile(private val file: File) {
    fun getFile(): File = file

    @Throws(IOException::class)
    fun load(vararg deserializers: (String) -> Any?): Array<TrackState> {
        // A missing file loads as empty, not as an error.
        if (!file.exists()) return emptyArray()
        return file.readLines().filter { it.contains('\t') }.map { line ->
            val (key, state) = line.split('\t', limit = 2)
            // The first non-null result wins, and with no deserializers every line counts as whole
            // content.
            val streamKey = deserializers.firstNotNullOfOrNull { it(key) }
            val downloadState = state.trim().toIntOrNull() ?: throw IOException("Invalid track state: $line")
            TrackState(streamKey, downloadState, if (streamKey == null) DownloadedTrackState else null)
        }.toTypedArray()
    }
}

internal object TrackStateFileFactory {
    @JvmStatic
    fun create(path: String): TrackStateFile = TrackStateFile(File(path))
}
