/*
 * Implements ThumbnailRepository by reading the whole resource into memory on the IO dispatcher.
 * Any scheme that java.net.URL can open works.
 */
package com.bitmovin.player.thumbnail

import com.bitmovin.player.api.event.data.WarningEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.IOException
import java.net.URL

/**
 * Loads a thumbnail track or image playlist over HTTP; a failed load is a 4005 warning.
 */
internal class ThumbnailLoader : ThumbnailRepository {
    override suspend fun fetchThumbnailTrack(uri: String): ThumbnailLoaderResult = withContext(Dispatchers.IO) {
        try {
            // use closes the stream even when reading fails. A malformed URL string throws
            // MalformedURLException, which is an IOException, so it also becomes a Failure.
            ThumbnailLoaderResult.Success(URL(uri).openStream().use { it.readBytes() })
        } catch (e: IOException) {
            ThumbnailLoaderResult.Failure(WarningEvent(4005, "Could not load thumbnails from $uri: ${e.message}"))
        }
    }
}
