/*
 * Fetches raw thumbnail data for a uri. A uri with an asset prefix is read whole from the
 * AssetManager, and any other uri goes to ThumbnailLoader. An asset read that fails becomes a
 * Failure result carrying a warning, not a thrown exception.
 */
package com.bitmovin.player.core.thumbnail

import android.content.res.AssetManager
import com.bitmovin.player.api.event.data.WarningEvent
import com.bitmovin.player.thumbnail.ThumbnailLoader
import com.bitmovin.player.thumbnail.ThumbnailLoaderResult
import com.bitmovin.player.thumbnail.ThumbnailRepository
import com.bitmovin.player.util.Dispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import java.io.IOException

private val ASSET_PREFIXES = listOf("asset:///", "file:///android_asset/")

/**
 * Loads thumbnail tracks and image playlists from the app's assets or, for any other uri, over
 * HTTP; the loading runs on the dispatcher's threads.
 */
internal class ThumbnailRepositoryImpl(
    private val assetManager: AssetManager,
    dispatcher: Dispatcher,
) : ThumbnailRepository {
    // minusKey(Job) drops the scope's Job, so withContext keeps the caller's Job and cancelling
    // the caller cancels the fetch.
    private val context = dispatcher.createScope().coroutineContext.minusKey(Job)
    private val httpLoader = ThumbnailLoader()

    override suspend fun fetchThumbnailTrack(uri: String): ThumbnailLoaderResult = withContext(context) {
        val assetPath = ASSET_PREFIXES.firstOrNull { uri.startsWith(it) }?.let { uri.removePrefix(it) }
            ?: return@withContext httpLoader.fetchThumbnailTrack(uri)
        try {
            ThumbnailLoaderResult.Success(assetManager.open(assetPath).use { it.readBytes() })
        } catch (e: IOException) {
            ThumbnailLoaderResult.Failure(WarningEvent(4005, "Could not load thumbnails from $uri: ${e.message}"))
        }
    }
}
