// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): where data
// that is read gets written too.
package com.google.android.exoplayer2.upstream;

import java.io.IOException;

public interface DataSink {
    interface Factory {
        DataSink createDataSink();
    }

    void open(DataSpec dataSpec) throws IOException;

    void write(byte[] buffer, int offset, int length) throws IOException;

    /** Ends the data; what was written is now complete. */
    void close() throws IOException;
}
