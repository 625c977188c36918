/*
 * Wraps each source of another HTTP factory to measure one download per open: the bytes read, the
 * time taken and the wall-clock start. On close it reports these as a DownloadItem to the metrics
 * listener. Every other call passes straight to the wrapped source.
 */
package com.bitmovin.player.playback.datasource

import android.net.Uri
import android.os.SystemClock
import com.bitmovin.player.config.network.HttpRequestType
import com.bitmovin.player.exoplayer.upstream.DownloadItem
import com.bitmovin.player.exoplayer.upstream.DownloadLoader
import com.bitmovin.player.util.extensions.guessMimeType
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.upstream.TransferListener
import java.util.UUID

/**
 * Sources for requests of [httpRequestType] that count what they read and tell [metricsListener] of
 * each download when it is closed.
 */
internal class MetricsHttpDataSourceFactory(
    private val httpRequestType: HttpRequestType,
    private val dataSourceFactory: HttpDataSource.Factory,
    private val metricsListener: DownloadLoader.HttpMetricsListener,
) : HttpDataSource.Factory {
    override fun createDataSource(): HttpDataSource = Source(dataSourceFactory.createDataSource())

    private inner class Source(
        override val dataSource: HttpDataSource,
    ) : HttpDataSource, DownloadLoader {
        // Set only after the wrapped open succeeds and cleared on close, so non-null means a
        // download awaits reporting.
        private var key: String? = null
        private var uri: Uri? = null
        private var bytes = 0L
        private var startMs = 0L
        private var timestamp = 0L

        override fun addTransferListener(transferListener: TransferListener) = dataSource.addTransferListener(transferListener)

        override fun setRequestProperty(name: String, value: String) = dataSource.setRequestProperty(name, value)

        override fun open(dataSpec: DataSpec): Long {
            // Timing starts before the wrapped open, so connection time counts toward the
            // download's duration.
            bytes = 0
            startMs = SystemClock.elapsedRealtime()
            timestamp = System.currentTimeMillis()
            val length = dataSource.open(dataSpec)
            uri = dataSpec.uri
            // The data spec's cache key names the download, falling back to the URI text.
            key = dataSpec.key ?: dataSpec.uri.toString()
            return length
        }

        override fun read(buffer: ByteArray, offset: Int, length: Int): Int =
            dataSource.read(buffer, offset, length).also { if (it > 0) bytes += it }

        override fun getUri(): Uri? = dataSource.uri

        /** A download that was opened is reported before its source closes, so the source can still resolve it. */
        override fun close() {
            // Taking and clearing the key first makes a second close report nothing.
            val openedKey = key
            key = null
            try {
                if (openedKey != null) {
                    // Duration is in seconds on the monotonic clock, e.g. 1500 ms becomes 1.5;
                    // each report gets a fresh random id.
                    metricsListener.onDownloadFinished(this, DownloadItem(
                        UUID.randomUUID().toString(),
                        openedKey,
                        httpRequestType,
                        guessMimeType(uri?.toString()),
                        bytes,
                        (SystemClock.elapsedRealtime() - startMs) / 1000.0,
                        timestamp,
                    ))
                }
            } finally {
                // In finally so the wrapped source closes even when the listener throws.
                dataSource.close()
            }
        }
    }
}
