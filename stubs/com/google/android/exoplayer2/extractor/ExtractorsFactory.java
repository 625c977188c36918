// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): makes the
// extractors that read media containers. The stand-in extracts nothing.
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
    ExtractorsFactory EMPTY = new ExtractorsFactory() {};
}
