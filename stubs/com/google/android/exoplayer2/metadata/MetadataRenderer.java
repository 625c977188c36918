// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): the
// metadata renderer; it takes metadata tracks and decodes nothing.
package com.google.android.exoplayer2.metadata;

import android.os.Looper;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Renderer;

public class MetadataRenderer implements Renderer {
    /** Asked at the end of a stream whether metadata still pending should all be emitted. */
    public interface BitmovinShouldEmitAllPendingMetadataOnStreamEndQuery {
        boolean shouldEmitAllPendingMetadataOnStreamEnd();
    }

    /**
     * Every argument is ignored here, so no metadata ever reaches output; ExoPlayer's renderer
     * decodes metadata samples and delivers them to output on outputLooper.
     */
    public MetadataRenderer(MetadataOutput output, Looper outputLooper, MetadataDecoderFactory decoderFactory,
                            BitmovinShouldEmitAllPendingMetadataOnStreamEndQuery emitAllPendingOnStreamEnd) {}

    @Override
    public int getTrackType() {
        return C.TRACK_TYPE_METADATA;
    }
}
