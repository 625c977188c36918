package com.bitmovin.player.playback.source.hls.playlist

import com.google.android.exoplayer2.source.hls.HlsDataSourceFactory
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistParserFactory
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistTracker
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy

/**
 * Tracks an HLS stream's playlists: the master playlist loads through [manifestDataSourceFactory],
 * the media playlists through [mediaPlaylistDataSourceFactory]. The engine stand-in loads its
 * playlists itself and asks no tracker for them.
 */
internal class BitmovinHlsPlaylistTracker(
    val manifestDataSourceFactory: HlsDataSourceFactory,
    val mediaPlaylistDataSourceFactory: HlsDataSourceFactory,
    val loadErrorHandlingPolicy: LoadErrorHandlingPolicy,
    val playlistParserFactory: HlsPlaylistParserFactory,
) : HlsPlaylistTracker
