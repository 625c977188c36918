// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): a listener
// for video output, which the stand-in never produces.
package com.google.android.exoplayer2.video;

/**
 * Empty here, unlike ExoPlayer's listener with its video size and first-frame callbacks.
 */
public interface VideoListener {}
