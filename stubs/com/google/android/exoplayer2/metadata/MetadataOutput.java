// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): receives
// decoded metadata.
package com.google.android.exoplayer2.metadata;

public interface MetadataOutput {
    void onMetadata(Metadata metadata);
}
