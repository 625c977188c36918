// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): an evictor
// that never drops anything, as downloads need. The stand-in's cache evicts nothing anyway.
package com.google.android.exoplayer2.upstream.cache;

public final class NoOpCacheEvictor implements CacheEvictor {}
