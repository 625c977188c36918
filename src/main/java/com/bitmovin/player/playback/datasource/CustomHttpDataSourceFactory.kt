/*
 * Builds sources on HttpURLConnection. Each open makes a new connection from the data spec's URI,
 * sets the timeouts, the user agent and the stored request properties, sends any POST body and
 * rejects statuses outside 200–299. Read then streams the body, getUri gives the connection's URL
 * after any followed redirect, and close releases everything.
 */
package com.bitmovin.player.playback.datasource

import android.net.Uri
import com.bitmovin.player.exoplayer.bandwidth.BandwidthMeter
import com.bitmovin.player.exoplayer.upstream.DrmRequestDataSource
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.upstream.TransferListener
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * Makes HTTP data sources that send [userAgent] and wait at most the given times to connect and
 * read. A POST sends the data spec's body, or the request data it was handed before opening.
 */
internal class CustomHttpDataSourceFactory(
    private val userAgent: String,
    private val bandwidthMeter: BandwidthMeter?,
    private val connectTimeoutMillis: Int = 8000,
    private val readTimeoutMillis: Int = 8000,
    private val allowCrossProtocolRedirects: Boolean = false,
    private val keepPostFor302Redirects: Boolean = false
) : HttpDataSource.Factory {
    override fun createDataSource(): HttpDataSource = Source()

    private inner class Source : DrmRequestDataSource {
        // Kept across opens; a POST uses it only when the data spec carries no body.
        private var requestData: ByteArray? = null
        private var connection: HttpURLConnection? = null
        private var input: InputStream? = null
        private var uri: Uri? = null
        // Insertion-ordered and applied on every open after the user agent, so a User-Agent
        // property set here replaces userAgent.
        private val requestProperties = LinkedHashMap<String, String>()

        override fun setRequestProperty(name: String, value: String) {
            requestProperties[name] = value
        }

        override fun setRequestData(data: ByteArray) {
            requestData = data
        }

        override fun addTransferListener(transferListener: TransferListener) {}

        override fun open(dataSpec: DataSpec): Long {
            val connection = URL(dataSpec.uri.toString()).openConnection() as HttpURLConnection
            this.connection = connection
            connection.connectTimeout = connectTimeoutMillis
            connection.readTimeout = readTimeoutMillis
            connection.setRequestProperty("User-Agent", userAgent)
            requestProperties.forEach { (name, value) -> connection.setRequestProperty(name, value) }
            // For a POST the data spec's body wins, then requestData, else an empty body; e.g.
            // setRequestData(x) followed by a POST without httpBody sends x.
            val body = if (dataSpec.httpMethod == DataSpec.HTTP_METHOD_POST) dataSpec.httpBody ?: requestData else null
            if (dataSpec.httpMethod == DataSpec.HTTP_METHOD_POST) {
                connection.requestMethod = "POST"
                connection.doOutput = true
                // doOutput must be set before outputStream is asked for, and the stream is closed
                // before responseCode is read.
                connection.outputStream.use { it.write(body ?: ByteArray(0)) }
            }
            val code = connection.responseCode
            if (code !in 200..299) {
                // Releases the connection so that a failed open leaves no stream, connection or
                // URI behind.
                close()
                throw IOException("HTTP $code for ${dataSpec.uri}")
            }
            uri = Uri.parse(connection.url.toString())
            input = connection.inputStream
            // An unknown length, reported as -1, becomes C.LENGTH_UNSET.
            return connection.contentLengthLong.takeIf { it >= 0 } ?: C.LENGTH_UNSET.toLong()
        }

        override fun read(buffer: ByteArray, offset: Int, length: Int): Int =
            input?.read(buffer, offset, length)?.takeIf { it >= 0 } ?: C.RESULT_END_OF_INPUT

        override fun getUri(): Uri? = uri

        override fun close() {
            // Nulling every field makes a repeated close do nothing.
            input?.close()
            connection?.disconnect()
            input = null
            connection = null
            uri = null
        }
    }
}
