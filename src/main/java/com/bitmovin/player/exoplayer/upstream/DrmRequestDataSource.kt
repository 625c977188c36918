/*
 * Extends the HTTP data source contract with a single setter for raw body bytes.
 */
package com.bitmovin.player.exoplayer.upstream

import com.google.android.exoplayer2.upstream.HttpDataSource

/**
 * An HTTP data source that is handed the body of a license request before it opens.
 */
interface DrmRequestDataSource : HttpDataSource {
    fun setRequestData(data: ByteArray)
}
