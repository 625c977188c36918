/*
 * Opens a SimpleCache for each folder with no eviction, so downloaded media stays until it is
 * removed, and returns the same instance on later calls for that path.
 */
package com.bitmovin.player.offline.download

import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import java.io.File

/**
 * One cache per folder: a folder is only ever opened once, and every user shares that cache.
 */
internal object OfflineCacheFactory {
    private val caches = HashMap<String, Cache>()

    @JvmStatic
    @Synchronized
    fun create(directory: File): Cache =
        caches.getOrPut(directory.absolutePath) { SimpleCache(directory, NoOpCacheEvictor()) }
}
