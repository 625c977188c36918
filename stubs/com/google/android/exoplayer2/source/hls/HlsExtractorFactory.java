// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): makes the
// extractors for HLS segments. The stand-in extracts nothing.
package com.google.android.exoplayer2.source.hls;

public interface HlsExtractorFactory {}
