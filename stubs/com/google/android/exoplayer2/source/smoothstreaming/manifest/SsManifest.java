// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): a parsed
// SmoothStreaming manifest: its duration and its stream elements with their quality levels.
package com.google.android.exoplayer2.source.smoothstreaming.manifest;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;

import java.util.List;

public class SsManifest {
    public static final class StreamElement {
        /** The C.TRACK_TYPE_* of the element. */
        public final int type;
        public final Format[] formats;

        public StreamElement(int type, Format[] formats) {
            this.type = type;
            this.formats = formats;
        }
    }

    public final boolean isLive;
    /** C.TIME_UNSET when unknown. */
    public final long durationUs;
    /**
     * streamElements is a list in this stub, unlike ExoPlayer's SsManifest, where it is an array
     * of StreamElement.
     */
    public final List<StreamElement> streamElements;

    public SsManifest(boolean isLive, long durationUs, List<StreamElement> streamElements) {
        this.isLive = isLive;
        this.durationUs = durationUs;
        this.streamElements = streamElements;
    }

    /** The first video quality level's format (else the first of any), with the protection data. */
    public Format getFormat() {
        for (StreamElement element : streamElements) {
            if (element.type == C.TRACK_TYPE_VIDEO && element.formats.length > 0) {
                return element.formats[0];
            }
        }
        for (StreamElement element : streamElements) {
            if (element.formats.length > 0) {
                return element.formats[0];
            }
        }
        return null;
    }
}
