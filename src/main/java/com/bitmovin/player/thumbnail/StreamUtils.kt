/*
 * Adds a buffered reader that copies an InputStream into a ByteArray, and a helper that checks a
 * coroutine scope is still active before running a block.
 */
package com.bitmovin.player.thumbnail

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import org.slf4j.LoggerFactory
import java.io.ByteArrayOutputStream
import java.io.InputStream

private inline fun <R> ensureActiveWhile(scope: CoroutineScope, block: () -> R): R {
    scope.ensureActive()
    return block()
}

private val logger = LoggerFactory.getLogger(ThumbnailLoader::class.java)

internal fun InputStream.readBytes(bufferSize: Int = 1024): ByteArray {
    return ByteArrayOutputStream().use { output ->
        val buffer = ByteArray(bufferSize)
        while (true) {
            // Loops until read returns -1 at end of stream, so a 2500-byte stream with a 1024-byte
            // buffer needs three writes.
            val read = read(buffer)
            if (read == -1) {
                break
            }
            output.write(buffer, 0, read)
        }
        output.toByteArray()
    }
}
