/*
 * Maps a source type to the engine parser that turns a loaded manifest stream into a manifest
 * object; each call builds a new parser.
 */
package com.bitmovin.player.core.manifest

import com.bitmovin.player.config.media.MediaSourceType
import com.bitmovin.player.playback.source.dash.manifest.BitmovinDashManifestParser
import com.google.android.exoplayer2.source.hls.playlist.HlsMasterPlaylist
import com.google.android.exoplayer2.source.smoothstreaming.manifest.SsManifestParser
import com.google.android.exoplayer2.upstream.ParsingLoadable

/**
 * The parser of a source type's manifest: the DASH MPD, the HLS master playlist or the
 * SmoothStreaming manifest. A progressive file has no manifest.
 */
internal class ManifestParserFactory {
    /**
     * The when is exhaustive over the enum, so a new MediaSourceType fails to compile until it
     * gets a branch here.
     */
    fun create(type: MediaSourceType): ParsingLoadable.Parser<*> = when (type) {
        MediaSourceType.DASH -> BitmovinDashManifestParser()
        // Reads the whole stream into one string before parsing.
        MediaSourceType.HLS -> ParsingLoadable.Parser { uri, input ->
            HlsMasterPlaylist.parse(uri.toString(), input.bufferedReader().readText())
        }
        MediaSourceType.SMOOTH -> SsManifestParser()
        // Callers must check the type first: PROGRESSIVE always throws IllegalArgumentException.
        MediaSourceType.PROGRESSIVE -> throw IllegalArgumentException("A progressive source has no manifest")
    }
}
