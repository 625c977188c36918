/*
 * Receives a download handler's errors, progress, finish, cancellation and activity changes.
 */
package com.bitmovin.player.offline.download

internal interface DownloadListener {
    fun onError(failureCode: Int, vararg args: String?)
    fun onProgress(progress: Float)
    fun onFinished()
    fun onCancelled()
    fun onActive()
    fun onInactive()
}
