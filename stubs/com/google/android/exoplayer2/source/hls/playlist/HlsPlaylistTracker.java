// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): keeps an HLS
// source's playlists up to date.
package com.google.android.exoplayer2.source.hls.playlist;

import com.google.android.exoplayer2.source.hls.HlsDataSourceFactory;
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy;

/**
 * This declares no methods here, unlike ExoPlayer, whose tracker declares its tracking methods.
 */
public interface HlsPlaylistTracker {
    interface Factory {
        HlsPlaylistTracker createTracker(HlsDataSourceFactory dataSourceFactory,
                                         LoadErrorHandlingPolicy loadErrorHandlingPolicy,
                                         HlsPlaylistParserFactory playlistParserFactory);
    }
}
