// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): one of the
// player's renderers, known by the type of track it would render. The stand-in decodes and draws
// nothing, so a renderer here only tells the player which tracks it takes.
package com.google.android.exoplayer2;

/**
 * Only getTrackType is declared; ExoPlayer's Renderer also enables, renders and resets.
 */
public interface Renderer {
    /** One of the C.TRACK_TYPE_* constants. */
    int getTrackType();
}
