/*
 * Persists one integer as text in a file.
 */
package com.bitmovin.player.offline.storage

import java.io.File
import java.io.IOException

/**
 * Keeps a count in a file; 0 when none is stored.
 */
internal class CounterStorage(private val file: File) {
    /**
     * A missing file, blank text or non-numeric text all read as 0, and surrounding whitespace is
     * trimmed first.
     */
    fun read(): Int = file.takeIf { it.exists() }?.readText()?.trim()?.toIntOrNull() ?: 0

    @Throws(IOException::class)
    fun write(value: Int) {
        file.parentFile?.mkdirs()
        file.writeText(value.toString())
    }

    fun reset() {
        file.delete()
    }
}
