// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): the default
// renderers, in the order video, audio, text, metadata. Subclasses may replace the video renderer
// and the lists of text and metadata renderers.
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.metadata.MetadataDecoderFactory;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.text.SubtitleDecoderFactory;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.text.TextRenderer;
import com.google.android.exoplayer2.video.MediaCodecVideoRenderer;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.util.ArrayList;

public class DefaultRenderersFactory implements RenderersFactory {
    public static final int EXTENSION_RENDERER_MODE_OFF = 0;
    public static final long DEFAULT_ALLOWED_VIDEO_JOINING_TIME_MS = 5000;
    public static final int MAX_DROPPED_VIDEO_FRAME_COUNT_TO_NOTIFY = 50;

    private final Context context;

    public DefaultRenderersFactory(Context context) {
        this.context = context;
    }

    @Override
    public Renderer[] createRenderers(Handler eventHandler, VideoRendererEventListener videoRendererEventListener,
                                      TextOutput textOutput, MetadataOutput metadataOutput) {
        Looper looper = eventHandler.getLooper();
        ArrayList<Renderer> renderers = new ArrayList<>();
        renderers.add(createMediaCodecVideoRenderer(context, MediaCodecSelector.DEFAULT,
                DEFAULT_ALLOWED_VIDEO_JOINING_TIME_MS, false, eventHandler, videoRendererEventListener,
                MAX_DROPPED_VIDEO_FRAME_COUNT_TO_NOTIFY));
        // The audio slot is a bare renderer that only reports its track type; the library builds a
        // MediaCodecAudioRenderer and adds further renderers, such as camera motion, that this
        // stub leaves out.
        renderers.add(() -> C.TRACK_TYPE_AUDIO);
        buildTextRenderers(context, textOutput, looper, EXTENSION_RENDERER_MODE_OFF, renderers);
        buildMetadataRenderers(context, metadataOutput, looper, EXTENSION_RENDERER_MODE_OFF, renderers);
        return renderers.toArray(new Renderer[0]);
    }

    protected MediaCodecVideoRenderer createMediaCodecVideoRenderer(Context context, MediaCodecSelector mediaCodecSelector,
            long allowedJoiningTimeMs, boolean enableDecoderFallback, Handler eventHandler,
            VideoRendererEventListener eventListener, int maxDroppedFramesToNotify) {
        return new MediaCodecVideoRenderer(context, mediaCodecSelector, allowedJoiningTimeMs, enableDecoderFallback,
                eventHandler, eventListener, maxDroppedFramesToNotify);
    }

    protected void buildTextRenderers(Context context, TextOutput output, Looper outputLooper, int extensionRendererMode,
                                      ArrayList<Renderer> out) {
        out.add(new TextRenderer(output, outputLooper, SubtitleDecoderFactory.DEFAULT));
    }

    protected void buildMetadataRenderers(Context context, MetadataOutput output, Looper outputLooper,
                                          int extensionRendererMode, ArrayList<Renderer> out) {
        out.add(new MetadataRenderer(output, outputLooper, MetadataDecoderFactory.DEFAULT, () -> false));
    }
}
