// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): a license
// request that failed.
package com.google.android.exoplayer2.drm;

import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;

public final class MediaDrmCallbackException extends IOException {
    public final DataSpec dataSpec;

    /**
     * ExoPlayer's exception also records the URI after redirects, the response headers and the
     * bytes loaded.
     */
    public MediaDrmCallbackException(DataSpec dataSpec, Throwable cause) {
        super(cause);
        this.dataSpec = dataSpec;
    }
}
