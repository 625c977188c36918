// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): decides
// which cached resources to drop when the cache grows.
package com.google.android.exoplayer2.upstream.cache;

public interface CacheEvictor {}
