/*
 * Extends the library's progressive media period so that load errors are classified before the
 * usual retry handling. The constructor passes every argument unchanged to the superclass. As a
 * result, loading, extraction, DRM and event dispatch all behave as in the base class, and only
 * the error callback differs.
 */
package com.bitmovin.player.source

import android.net.Uri
import com.bitmovin.player.core.util.ExceptionUtil
import com.google.android.exoplayer2.drm.DrmSessionEventListener
import com.google.android.exoplayer2.drm.DrmSessionManager
import com.google.android.exoplayer2.extractor.ExtractorsFactory
import com.google.android.exoplayer2.source.MediaSourceEventListener
import com.google.android.exoplayer2.source.ProgressiveMediaPeriod
import com.google.android.exoplayer2.upstream.Allocator
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy
import com.google.android.exoplayer2.upstream.Loader
import java.io.IOException

/**
 * An extended version of [ProgressiveMediaPeriod] that can detect missing network connectivity
 * and return [Loader.RETRY_RESET_ERROR_COUNT] when necessary.
 */
internal class NetworkAwareProgressiveMediaPeriod : ProgressiveMediaPeriod {

    constructor(
            uri: Uri,
            dataSource: DataSource,
            extractorsFactory: ExtractorsFactory,
            drmSessionManager: DrmSessionManager,
            drmEventDispatcher: DrmSessionEventListener.EventDispatcher,
            loadErrorHandlingPolicy: LoadErrorHandlingPolicy,
            mediaSourceEventDispatcher: MediaSourceEventListener.EventDispatcher,
            listener: ProgressiveMediaPeriod.Listener,
            allocator: Allocator,
            customCacheKey: String?,
            continueLoadingCheckIntervalBytes: Int
    ) : super(
            uri,
            dataSource,
            extractorsFactory,
            drmSessionManager,
            drmEventDispatcher,
            loadErrorHandlingPolicy,
            mediaSourceEventDispatcher,
            listener,
            allocator,
            customCacheKey,
            continueLoadingCheckIntervalBytes
    )

    /**
     * The loader calls this when an extracting load fails, and
     * ExceptionUtil.isCausedByMissingNetwork picks the branch. Every other error falls through to
     * the base class, which applies the load error handling policy given to the constructor, so
     * those errors can still use up retries and end loading.
     */
    override fun onLoadError(
        loadable: ExtractingLoadable,
        elapsedRealtimeMs: Long,
        loadDurationMs: Long,
        error: IOException,
        errorCount: Int
    ): Loader.LoadErrorAction {

        return if (ExceptionUtil.isCausedByMissingNetwork(error)) {
            // Retry and reset the error count, so a missing network does not use up the retries
            Loader.RETRY_RESET_ERROR_COUNT
        } else {
            super.onLoadError(loadable, elapsedRealtimeMs, loadDurationMs, error, errorCount)
        }
    }
}
