// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): reads a
// local file (a file: URI or a plain path).
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import com.google.android.exoplayer2.C;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileDataSource implements DataSource {
    public static final class Factory implements DataSource.Factory {
        @Override
        public FileDataSource createDataSource() {
            return new FileDataSource();
        }
    }

    private InputStream input;
    private Uri uri;

    /**
     * Ignores the listener in this stub; the engine's source reports each transfer to it.
     */
    @Override
    public void addTransferListener(TransferListener transferListener) {}

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        String path = dataSpec.uri.getPath();
        FileInputStream stream = new FileInputStream(path == null ? dataSpec.uri.toString() : path);
        input = stream;
        uri = dataSpec.uri;
        return stream.getChannel().size();
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int read = input.read(buffer, offset, length);
        return read < 0 ? C.RESULT_END_OF_INPUT : read;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public void close() throws IOException {
        uri = null;
        if (input != null) {
            input.close();
            input = null;
        }
    }
}
