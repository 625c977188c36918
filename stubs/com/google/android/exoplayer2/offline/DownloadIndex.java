// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): the
// downloads a download manager keeps, finished ones included.
package com.google.android.exoplayer2.offline;

import java.io.Closeable;
import java.io.IOException;

/**
 * getDownloads takes no state filter, unlike ExoPlayer's getDownloads(int... states).
 */
public interface DownloadIndex {
    interface DownloadCursor extends Closeable {
        boolean moveToFirst();

        boolean moveToNext();

        /** The download at the cursor's position. */
        Download getDownload();

        @Override
        void close();
    }

    DownloadCursor getDownloads() throws IOException;
}
