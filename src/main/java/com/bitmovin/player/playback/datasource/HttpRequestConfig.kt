/*
 * Wraps another HTTP factory so that each source it makes carries the configuration's headers for
 * one request type and can map the URI it was asked to open to the URI the upstream opened.
 * Headers are set once at creation, so configuration changes reach only sources made later.
 */
package com.bitmovin.player.playback.datasource

import android.net.Uri
import com.bitmovin.player.config.network.HttpRequestType
import com.bitmovin.player.config.network.NetworkConfiguration
import com.bitmovin.player.exoplayer.upstream.UriResolvingDataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.upstream.TransferListener

/**
 * Makes the sources of [dataSourceFactory] for requests of [httpRequestType], with the headers that
 * the network configuration gives that kind of request.
 */
internal class HttpRequestConfig(
    private val httpRequestType: HttpRequestType,
    private val dataSourceFactory: HttpDataSource.Factory,
    private val networkConfiguration: NetworkConfiguration?,
) : HttpDataSource.Factory {
    override fun createDataSource(): HttpDataSource {
        val source = dataSourceFactory.createDataSource()
        // No configuration, no header map or no entry for this type means no extra headers.
        networkConfiguration?.httpHeaders?.get(httpRequestType)?.forEach { (name, value) ->
            source.setRequestProperty(name, value)
        }
        return Source(source)
    }

    private class Source(private val upstream: HttpDataSource) : HttpDataSource, UriResolvingDataSource {
        private var requested: Uri? = null

        override fun addTransferListener(transferListener: TransferListener) = upstream.addTransferListener(transferListener)

        override fun setRequestProperty(name: String, value: String) = upstream.setRequestProperty(name, value)

        override fun open(dataSpec: DataSpec): Long {
            requested = dataSpec.uri
            return upstream.open(dataSpec)
        }

        override fun read(buffer: ByteArray, offset: Int, length: Int): Int = upstream.read(buffer, offset, length)

        override fun getUri(): Uri? = upstream.uri

        /**
         * Only the URI of the current open resolves; e.g. opening A that redirects to B makes
         * resolve(A) give B, and any other URI gives null.
         */
        override fun resolve(uri: Uri): Uri? = if (uri == requested) upstream.uri else null

        override fun close() {
            // Cleared before upstream closes, so resolve gives null after close even if the
            // upstream close throws.
            requested = null
            upstream.close()
        }
    }
}
