/*
 * Loads a poster image into a Bitmap without blocking the caller's thread.
 */
package com.bitmovin.player.util

import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.URL

internal object PosterBitmapLoader {
    private const val ASSET_PREFIX = "file:///android_asset/"

    /**
     * Reads the image off the main thread from the app's assets (file:///android_asset/… or a
     * plain path) or from a URL; null when it can't be read or decoded.
     */
    suspend fun load(assets: AssetManager, source: String): Bitmap? = withContext(Dispatchers.IO) {
        runCatching {
            val stream = when {
                // The asset prefix must be checked before "://" because the prefix itself contains
                // "://".
                source.startsWith(ASSET_PREFIX) -> assets.open(source.removePrefix(ASSET_PREFIX))
                source.contains("://") -> URL(source).openStream()
                else -> assets.open(source)
            }
            // decodeStream gives null for data it cannot decode. runCatching turns thrown failures
            // into null as well, and use closes the stream either way.
            stream.use { BitmapFactory.decodeStream(it) }
        }.getOrNull()
    }
}
