// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): makes sinks
// that write what is read into a cache. The stand-in's cache keeps whole files, so the fragment
// size is not used.
package com.google.android.exoplayer2.upstream.cache;

import com.google.android.exoplayer2.upstream.DataSink;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class CacheDataSinkFactory implements DataSink.Factory {
    private final Cache cache;

    public CacheDataSinkFactory(Cache cache, long fragmentSize) {
        this.cache = cache;
    }

    @Override
    public DataSink createDataSink() {
        return new CacheDataSink(cache);
    }

    /** Writes into a new cache file, committed under the spec's key when closed. */
    static final class CacheDataSink implements DataSink {
        private final Cache cache;
        private String key;
        private File file;
        private OutputStream out;

        CacheDataSink(Cache cache) {
            this.cache = cache;
        }

        @Override
        public void open(DataSpec dataSpec) throws IOException {
            key = dataSpec.key != null ? dataSpec.key : dataSpec.uri.toString();
            file = cache.startFile(key);
            out = new FileOutputStream(file);
        }

        @Override
        public void write(byte[] buffer, int offset, int length) throws IOException {
            out.write(buffer, offset, length);
        }

        @Override
        public void close() throws IOException {
            if (out != null) {
                out.close();
                out = null;
                cache.commitFile(key, file);
            }
        }

        /** Drops what was written, for data that was not read to its end. */
        void abandon() {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                    // The file is deleted anyway.
                }
                out = null;
                file.delete();
            }
        }
    }
}
