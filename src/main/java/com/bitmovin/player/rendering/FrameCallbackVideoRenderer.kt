/*
 * Subclasses ExoPlayer's MediaCodecVideoRenderer to invoke a callback each time an output buffer
 * is released to the surface for display.
 */
package com.bitmovin.player.rendering

import android.content.Context
import android.media.MediaCodec
import android.os.Handler
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector
import com.google.android.exoplayer2.video.MediaCodecVideoRenderer
import com.google.android.exoplayer2.video.VideoRendererEventListener
import kotlin.Unit

/**
 * Video renderer with frame render callback
 */
class FrameCallbackVideoRenderer(
    private val onFrameRendered: () -> Unit,
    context: Context,
    mediaCodecSelector: MediaCodecSelector,
    allowedJoiningTimeMs: Long,
    enableDecoderFallback: Boolean,
    eventHandler: Handler,
    eventListener: VideoRendererEventListener,
    maxDroppedFramesToNotify: Int
) : MediaCodecVideoRenderer(
    context,
    mediaCodecSelector,
    allowedJoiningTimeMs,
    enableDecoderFallback,
    eventHandler,
    eventListener,
    maxDroppedFramesToNotify
) {
    /**
     * The callback runs only after super has released the buffer for rendering, so it fires once
     * per frame handed to the surface, on the thread that drives the renderer.
     */
    override fun renderOutputBuffer(codec: MediaCodec, index: Int, presentationTimeUs: Long) {
        super.renderOutputBuffer(codec, index, presentationTimeUs)
        onFrameRendered()
    }

    /**
     * The API 21+ path, which carries an explicit release time, fires the same callback. Buffers
     * that are dropped or skipped reach neither method and are not reported.
     */
    override fun renderOutputBufferV21(
        codec: MediaCodec,
        index: Int,
        presentationTimeUs: Long,
        releaseTimeNs: Long
    ) {
        super.renderOutputBufferV21(codec, index, presentationTimeUs, releaseTimeNs)
        onFrameRendered()
    }
}
