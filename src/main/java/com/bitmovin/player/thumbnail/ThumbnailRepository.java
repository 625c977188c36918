/*
 * Fetches a thumbnail track by URI, delivering the ThumbnailLoaderResult through a Kotlin
 * coroutine continuation.
 */
package com.bitmovin.player.thumbnail;

import kotlin.coroutines.Continuation;

public interface ThumbnailRepository {
    Object fetchThumbnailTrack(String uri, Continuation<? super ThumbnailLoaderResult> continuation);
}
