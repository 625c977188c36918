// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): decides how
// failed loads are retried.
package com.google.android.exoplayer2.upstream;

public interface LoadErrorHandlingPolicy {}
