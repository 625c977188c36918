// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): makes the
// data sources for HLS playlists and segments, by data type.
package com.google.android.exoplayer2.source.hls;

import com.google.android.exoplayer2.upstream.DataSource;

public interface HlsDataSourceFactory {
    DataSource createDataSource(int dataType);
}
