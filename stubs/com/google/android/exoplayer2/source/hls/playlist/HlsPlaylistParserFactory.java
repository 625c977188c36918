// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): makes HLS
// playlist parsers. The stand-in's HLS source parses its playlists itself.
package com.google.android.exoplayer2.source.hls.playlist;

public interface HlsPlaylistParserFactory {}
