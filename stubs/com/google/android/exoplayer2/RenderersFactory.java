// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): builds the
// player's renderers.
package com.google.android.exoplayer2;

import android.os.Handler;

import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

public interface RenderersFactory {
    /**
     * ExoPlayer's version also takes an AudioRendererEventListener, which this stub omits.
     */
    Renderer[] createRenderers(Handler eventHandler, VideoRendererEventListener videoRendererEventListener,
                               TextOutput textOutput, MetadataOutput metadataOutput);
}
