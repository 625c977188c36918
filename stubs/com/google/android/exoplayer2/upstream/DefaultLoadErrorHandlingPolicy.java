// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): the default
// policy for failed loads.
package com.google.android.exoplayer2.upstream;

/**
 * Implements no policy methods.
 */
public final class DefaultLoadErrorHandlingPolicy implements LoadErrorHandlingPolicy {}
