/*
 * Prepares an ExoPlayer download helper on a dedicated handler thread so another thread can block
 * until preparation ends. prepare posts the helper's creation to that thread. Either callback
 * opens a one-shot latch, but only success stores the helper. awaitPrepared waits on the latch and
 * then checks the stored helper. close posts release and quit to the same thread, so they run
 * after any preparation already queued.
 */
package com.bitmovin.player.offline

import android.os.Handler
import android.os.HandlerThread
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.offline.DownloadHelper
import com.google.android.exoplayer2.source.MediaSource
import java.io.Closeable
import java.io.IOException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Prepares a download helper on a thread of its own, so a caller off the main thread can wait for
 * it; [close] releases the helper and ends the thread.
 */
class OffThreadDownloadHelper : Closeable {
    /**
     * Started at construction; it runs until close makes it quit.
     */
    private val thread = HandlerThread("OffThreadDownloadHelper").apply { start() }
    private val handler = Handler(thread.looper)
    private val prepared = CountDownLatch(1)

    /** The prepared helper; null until it is prepared, and when its preparation failed. */
    @Volatile
    var downloadHelper: DownloadHelper? = null
        private set

    fun prepare(mediaItem: MediaItem, mediaSource: MediaSource) {
        handler.post {
            DownloadHelper(mediaItem, mediaSource).prepare(object : DownloadHelper.Callback {
                override fun onPrepared(helper: DownloadHelper) {
                    downloadHelper = helper
                    prepared.countDown()
                }

                // A failure leaves downloadHelper null, so awaitPrepared returns false at once
                // instead of waiting out the timeout.
                override fun onPrepareError(helper: DownloadHelper, e: IOException) {
                    prepared.countDown()
                }
            })
        }
    }

    /** True when the helper was prepared within the timeout. */
    @Throws(InterruptedException::class)
    fun awaitPrepared(timeoutSeconds: Double): Boolean =
        prepared.await((timeoutSeconds * 1000).toLong(), TimeUnit.MILLISECONDS) && downloadHelper != null

    override fun close() {
        handler.post {
            downloadHelper?.release()
            thread.quitSafely()
        }
    }
}
