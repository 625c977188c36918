/*
 * Extends ExoPlayer's DefaultRenderersFactory so that the video, metadata and text renderers
 * report through the constructor's callbacks. The video renderer signals each rendered frame. The
 * metadata renderers pass decoded metadata through a callback-wrapping decoder factory and ask a
 * lambda whether to emit all pending metadata at stream end. The text renderer uses a decoder
 * factory that consults a lambda about a TTML region workaround. The renderers call these lambdas
 * later, so their answers can change during playback.
 */
package com.bitmovin.player.rendering

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.bitmovin.player.exoplayer.metadata.CallbackMetadataDecoderFactory
import com.bitmovin.player.rendering.TtmlWorkaroundDecoderFactory
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.Renderer
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.metadata.MetadataDecoderFactory
import com.google.android.exoplayer2.metadata.MetadataOutput
import com.google.android.exoplayer2.metadata.MetadataRenderer
import com.google.android.exoplayer2.text.TextOutput
import com.google.android.exoplayer2.text.TextRenderer
import com.google.android.exoplayer2.video.VideoRendererEventListener
import java.util.ArrayList
import kotlin.Unit

class CustomRenderersFactory(
    context: Context,
    private val onMetadataDecodedListener: (Metadata, Double) -> Unit,
    private val onFrameRenderedBlock: () -> Unit,
    private val shouldEmitAllPendingMetadataOnStreamEnd: (() -> Boolean),
    private val shouldApplyTtmlRegionWorkaround: (() -> Boolean)
) : DefaultRenderersFactory(context) {

    /**
     * Returning the subclass adds the frame callback while passing every other argument on exactly
     * as the base factory supplied it.
     */
    override fun createMediaCodecVideoRenderer(
        context: Context,
        mediaCodecSelector: MediaCodecSelector,
        allowedJoiningTimeMs: Long,
        enableDecoderFallback: Boolean,
        eventHandler: Handler,
        eventListener: VideoRendererEventListener,
        maxDroppedFramesToNotify: Int
    ): FrameCallbackVideoRenderer =
        FrameCallbackVideoRenderer(onFrameRenderedBlock, context, mediaCodecSelector, allowedJoiningTimeMs, enableDecoderFallback, eventHandler, eventListener, maxDroppedFramesToNotify)

    override fun buildMetadataRenderers(
        context: Context,
        output: MetadataOutput,
        outputLooper: Looper,
        extensionRendererMode: Int,
        out: ArrayList<Renderer>
    ) {
        // Because super is not called, the default metadata renderer is replaced by five identical
        // ones. All five share the same output, looper and callbacks, so metadata from any of them
        // reaches the same listener.
        for (i in 0 until 5) {
            out.add(MetadataRenderer(
                output,
                outputLooper,
                CallbackMetadataDecoderFactory(MetadataDecoderFactory.DEFAULT, onMetadataDecodedListener),
                MetadataRenderer.BitmovinShouldEmitAllPendingMetadataOnStreamEndQuery { shouldEmitAllPendingMetadataOnStreamEnd() }
            ))
        }
    }

    override fun buildTextRenderers(
        context: Context,
        output: TextOutput,
        outputLooper: Looper,
        extensionRendererMode: Int,
        out: ArrayList<Renderer>
    ) {
        // This single text renderer replaces the default one. The workaround lambda is passed
        // unevaluated, so the decoder factory decides each time it asks.
        out.add(TextRenderer(output, outputLooper, TtmlWorkaroundDecoderFactory(shouldApplyTtmlRegionWorkaround)))
    }
}
