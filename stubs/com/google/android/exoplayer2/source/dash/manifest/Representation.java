// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): one encoding
// of a DASH track, held in a single media file.
package com.google.android.exoplayer2.source.dash.manifest;

import com.google.android.exoplayer2.Format;

public class Representation {
    public final Format format;
    /** The absolute URL of the media file. */
    public final String baseUrl;

    public Representation(Format format, String baseUrl) {
        this.format = format;
        this.baseUrl = baseUrl;
    }
}
