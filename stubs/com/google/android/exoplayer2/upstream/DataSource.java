// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): reads the
// data a DataSpec names.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;

public interface DataSource {
    interface Factory {
        DataSource createDataSource();
    }

    void addTransferListener(TransferListener transferListener);

    /** Opens the data; returns its length in bytes, or C.LENGTH_UNSET when it is unknown. */
    long open(DataSpec dataSpec) throws IOException;

    /** Reads up to length bytes; returns how many were read, or C.RESULT_END_OF_INPUT at the end. */
    int read(byte[] buffer, int offset, int length) throws IOException;

    /** The URI of the open data (after redirects), or null when closed. */
    Uri getUri();

    void close() throws IOException;
}
