// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): a data
// source that reads over HTTP.
package com.google.android.exoplayer2.upstream;

/**
 * setRequestProperty is a no-op default here, abstract in the engine.
 */
public interface HttpDataSource extends DataSource {
    interface Factory extends DataSource.Factory {
        @Override
        HttpDataSource createDataSource();
    }

    /** A header for the requests this source opens from now on; ignored by sources that send none. */
    default void setRequestProperty(String name, String value) {}
}
