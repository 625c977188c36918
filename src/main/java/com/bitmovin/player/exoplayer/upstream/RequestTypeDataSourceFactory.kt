/*
 * Adds a createDataSource overload taking the request type, beside the inherited no-argument one,
 * so callers knowing what they load can say so.
 */
package com.bitmovin.player.exoplayer.upstream

import com.bitmovin.player.config.network.HttpRequestType
import com.google.android.exoplayer2.upstream.DataSource

/**
 * A data source factory whose sources can tag their requests with the kind of request.
 */
interface RequestTypeDataSourceFactory : DataSource.Factory {
    fun createDataSource(httpRequestType: HttpRequestType): DataSource
}
