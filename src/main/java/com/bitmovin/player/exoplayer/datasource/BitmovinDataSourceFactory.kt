package com.bitmovin.player.exoplayer.datasource

import android.content.Context
import android.net.Uri
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.upstream.HttpFetcher
import com.google.android.exoplayer2.upstream.TransferListener

/**
 * HTTP data sources that read a whole resource at open.
 */
internal class BitmovinDataSourceFactory(
    context: Context,
    private val userAgent: String,
    private val transferListener: TransferListener?,
) : HttpDataSource.Factory {
    override fun createDataSource(): HttpDataSource = Source()

    private class Source : HttpDataSource {
        private var uri: Uri? = null
        private var data = ByteArray(0)
        private var position = 0

        override fun addTransferListener(transferListener: TransferListener) = Unit

        override fun open(dataSpec: DataSpec): Long {
            data = HttpFetcher.fetch(dataSpec.uri)
            uri = dataSpec.uri
            position = 0
            return data.size.toLong()
        }

        override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
            if (position >= data.size) return C.RESULT_END_OF_INPUT
            val count = minOf(length, data.size - position)
            System.arraycopy(data, position, buffer, offset, count)
            position += count
            return count
        }

        override fun getUri(): Uri? = uri

        override fun close() {
            uri = null
        }
    }
}
