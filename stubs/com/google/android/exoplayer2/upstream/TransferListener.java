// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): listens to
// the transfers of data sources.
package com.google.android.exoplayer2.upstream;

public interface TransferListener {}
