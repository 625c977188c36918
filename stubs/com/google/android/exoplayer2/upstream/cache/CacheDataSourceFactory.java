// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): makes cache
// data sources over an upstream factory. Without a sink factory the cache is only read.
package com.google.android.exoplayer2.upstream.cache;

import com.google.android.exoplayer2.upstream.DataSink;
import com.google.android.exoplayer2.upstream.DataSource;

public final class CacheDataSourceFactory implements DataSource.Factory {
    private final Cache cache;
    private final DataSource.Factory upstreamFactory;
    private final DataSource.Factory cacheReadDataSourceFactory;
    private final DataSink.Factory cacheWriteDataSinkFactory;

    /** Reads from the cache and from upstream, and writes what comes from upstream into the cache. */
    public CacheDataSourceFactory(Cache cache, DataSource.Factory upstreamFactory) {
        this(cache, upstreamFactory, null, new CacheDataSinkFactory(cache, 0), 0, null);
    }

    public CacheDataSourceFactory(Cache cache, DataSource.Factory upstreamFactory,
                                  DataSource.Factory cacheReadDataSourceFactory,
                                  DataSink.Factory cacheWriteDataSinkFactory, int flags,
                                  CacheDataSource.EventListener eventListener) {
        // flags and eventListener are dropped here; the engine passes them to each source it
        // makes.
        this.cache = cache;
        this.upstreamFactory = upstreamFactory;
        this.cacheReadDataSourceFactory = cacheReadDataSourceFactory;
        this.cacheWriteDataSinkFactory = cacheWriteDataSinkFactory;
    }

    @Override
    public CacheDataSource createDataSource() {
        return new CacheDataSource(cache, upstreamFactory.createDataSource(),
                cacheReadDataSourceFactory == null ? null : cacheReadDataSourceFactory.createDataSource(),
                cacheWriteDataSinkFactory == null ? null : cacheWriteDataSinkFactory.createDataSink());
    }
}
