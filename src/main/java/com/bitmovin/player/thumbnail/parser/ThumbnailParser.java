package com.bitmovin.player.thumbnail.parser;

import com.bitmovin.player.config.Thumbnail;

import java.io.IOException;
import java.util.List;

/**
 * Turns the bytes of one loaded thumbnail track into thumbnails. The track's uri is passed
 * alongside the data, and data that cannot be parsed surfaces as IOException.
 */
public interface ThumbnailParser {
    /**
     * Parses the given thumbnail track data and returns a list of {@link Thumbnail} objects.
     * @param data The raw thumbnail track data.
     * @param uri The URI of the thumbnail track from which the data was loaded.
     * @return A list of {@link Thumbnail} objects parsed from the thumbnail track.
     */
    List<Thumbnail> parseThumbnails(byte[] data, String uri) throws IOException;
}
