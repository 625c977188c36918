// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): an error
// that stops playback. The stand-in decodes nothing, so its errors all come from the source.
package com.google.android.exoplayer2;

import java.io.IOException;

public final class ExoPlaybackException extends Exception {
    public static final int TYPE_SOURCE = 0;
    public static final int TYPE_RENDERER = 1;

    public final int type;

    private ExoPlaybackException(int type, Throwable cause) {
        super(cause);
        this.type = type;
    }

    public static ExoPlaybackException createForSource(IOException cause) {
        return new ExoPlaybackException(TYPE_SOURCE, cause);
    }

    public IOException getSourceException() {
        if (type != TYPE_SOURCE) throw new IllegalStateException();
        return (IOException) getCause();
    }

    public Exception getRendererException() {
        if (type != TYPE_RENDERER) throw new IllegalStateException();
        return (Exception) getCause();
    }
}
