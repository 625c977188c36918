// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): reads a
// resource from the cache when it is there, else from upstream, writing what it reads into the
// cache when it has a sink (only data read to its end is kept).
package com.google.android.exoplayer2.upstream.cache;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSink;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.File;
import java.io.IOException;

public final class CacheDataSource implements DataSource {
    /** Told where data came from; the stand-in tells it nothing. */
    public interface EventListener {}

    public static final class Factory implements DataSource.Factory {
        private Cache cache;
        private DataSource.Factory upstreamDataSourceFactory;

        public Factory setCache(Cache cache) {
            this.cache = cache;
            return this;
        }

        public Factory setUpstreamDataSourceFactory(DataSource.Factory upstreamDataSourceFactory) {
            this.upstreamDataSourceFactory = upstreamDataSourceFactory;
            return this;
        }

        /** Without an upstream factory, only cached resources can be read. */
        @Override
        public CacheDataSource createDataSource() {
            return new CacheDataSource(cache,
                    upstreamDataSourceFactory == null ? null : upstreamDataSourceFactory.createDataSource(),
                    new FileDataSource(), new CacheDataSinkFactory(cache, 0).createDataSink());
        }
    }

    private final Cache cache;
    private final DataSource upstream;
    private final DataSource cacheRead;
    private final DataSink cacheWrite;
    private DataSource current;
    private boolean writing;
    private boolean ended;

    public CacheDataSource(Cache cache, DataSource upstream, DataSource cacheReadDataSource, DataSink cacheWriteDataSink) {
        this.cache = cache;
        this.upstream = upstream;
        this.cacheRead = cacheReadDataSource != null ? cacheReadDataSource : new FileDataSource();
        this.cacheWrite = cacheWriteDataSink;
    }

    @Override
    public void addTransferListener(TransferListener transferListener) {
        if (upstream != null) {
            upstream.addTransferListener(transferListener);
        }
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        String key = dataSpec.key != null ? dataSpec.key : dataSpec.uri.toString();
        boolean get = dataSpec.httpMethod == DataSpec.HTTP_METHOD_GET;
        // Only a fully cached resource is read from the cache here; the engine also reads cached
        // parts and fills the gaps from upstream.
        File cached = get ? cache.getCachedFile(key) : null;
        ended = false;
        if (cached != null) {
            current = cacheRead;
            writing = false;
            return cacheRead.open(new DataSpec(Uri.fromFile(cached)));
        }
        if (upstream == null) {
            throw new IOException("not cached: " + key);
        }
        current = upstream;
        long length = upstream.open(dataSpec);
        writing = get && cacheWrite != null;
        if (writing) {
            cacheWrite.open(new DataSpec(dataSpec.uri, DataSpec.HTTP_METHOD_GET, null, key));
        }
        return length;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int read = current.read(buffer, offset, length);
        if (read == C.RESULT_END_OF_INPUT) {
            ended = true;
        } else if (writing) {
            cacheWrite.write(buffer, offset, read);
        }
        return read;
    }

    @Override
    public Uri getUri() {
        return current == null ? null : current.getUri();
    }

    @Override
    public void close() throws IOException {
        DataSource source = current;
        current = null;
        try {
            if (source != null) {
                source.close();
            }
        } finally {
            if (writing) {
                writing = false;
                if (ended) {
                    cacheWrite.close();
                } else if (cacheWrite instanceof CacheDataSinkFactory.CacheDataSink) {
                    ((CacheDataSinkFactory.CacheDataSink) cacheWrite).abandon();
                }
            }
        }
    }
}
