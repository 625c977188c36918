/*
 * Adapts a thumbnail decoder to ExoPlayer's ParsingLoadable.Parser, so a loaded resource becomes a
 * list of Thumbnail objects. By default the decoder is built on a WebvttDecoder.
 */
package com.bitmovin.player.offline.thumbnails

import android.net.Uri
import com.bitmovin.player.config.Thumbnail
import com.bitmovin.player.core.thumbnail.parser.ThumbnailParserImpl as WebvttThumbnailDecoder
import com.bitmovin.player.thumbnail.parser.ThumbnailParser as ThumbnailDecoder
import com.google.android.exoplayer2.text.webvtt.WebvttDecoder
import com.google.android.exoplayer2.upstream.ParsingLoadable
import java.io.InputStream

internal class ThumbnailParser(
    private val parser: ThumbnailDecoder = WebvttThumbnailDecoder(WebvttDecoder())
) : ParsingLoadable.Parser<List<Thumbnail>> {

    override fun parse(uri: Uri, inputStream: InputStream): List<Thumbnail> {
        // Reads the whole stream into memory, then passes the bytes and the uri string to the
        // decoder.
        val bytes = inputStream.readBytes()
        return parser.parseThumbnails(bytes, uri.toString())
    }
}
