// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): the video
// renderer. The stand-in decodes nothing, so no output buffer ever reaches the render methods.
package com.google.android.exoplayer2.video;

import android.content.Context;
import android.media.MediaCodec;
import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;

public class MediaCodecVideoRenderer implements Renderer {
    /**
     * Every argument is ignored here, unlike ExoPlayer.
     */
    public MediaCodecVideoRenderer(Context context, MediaCodecSelector mediaCodecSelector, long allowedJoiningTimeMs,
                                   boolean enableDecoderFallback, Handler eventHandler,
                                   VideoRendererEventListener eventListener, int maxDroppedFramesToNotify) {}

    @Override
    public int getTrackType() {
        return C.TRACK_TYPE_VIDEO;
    }

    /** Shows the decoded frame in the codec's output buffer index. */
    protected void renderOutputBuffer(MediaCodec codec, int index, long presentationTimeUs) {
        // Only releases the buffer; ExoPlayer also counts the frame and reports the first one
        // rendered.
        codec.releaseOutputBuffer(index, true);
    }

    /** Shows the decoded frame in the codec's output buffer index at releaseTimeNs. */
    protected void renderOutputBufferV21(MediaCodec codec, int index, long presentationTimeUs, long releaseTimeNs) {
        codec.releaseOutputBuffer(index, releaseTimeNs);
    }
}
