/*
 * Adds one lookup to the data source contract, mapping a requested URI to its final one.
 */
package com.bitmovin.player.exoplayer.upstream

import android.net.Uri
import com.google.android.exoplayer2.upstream.DataSource

/**
 * A data source that can tell which URI it really read for a requested one (after redirects), or
 * null when it did not read that URI.
 */
interface UriResolvingDataSource : DataSource {
    fun resolve(uri: Uri): Uri?
}
