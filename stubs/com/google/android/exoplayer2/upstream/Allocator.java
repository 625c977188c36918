// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): the memory
// that loaded media is kept in (the stand-in keeps no media).
package com.google.android.exoplayer2.upstream;

/**
 * Declares none of the engine's methods.
 */
public interface Allocator {}
