// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): the video
// renderer's event target (the stand-in's renderer draws nothing and reports nothing).
package com.google.android.exoplayer2.video;

/**
 * Empty here, unlike ExoPlayer's, which has decoder, frame and size event methods.
 */
public interface VideoRendererEventListener {}
