// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): MIME types
// and the track types they stand for.
package com.google.android.exoplayer2.util;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;

public final class MimeTypes {
    public static final String BASE_TYPE_VIDEO = "video";
    public static final String BASE_TYPE_AUDIO = "audio";
    public static final String BASE_TYPE_TEXT = "text";
    public static final String TEXT_VTT = "text/vtt";
    public static final String APPLICATION_TTML = "application/ttml+xml";
    public static final String APPLICATION_M3U8 = "application/x-mpegURL";

    private MimeTypes() {}

    /** The C.TRACK_TYPE_* of mimeType; C.TRACK_TYPE_UNKNOWN for null or an unknown type. */
    public static int getTrackType(String mimeType) {
        // Knows fewer application types than the engine, which also counts subtitle formats such
        // as PGS and DVB as text and maps camera-motion types; those give unknown here.
        if (mimeType == null) {
            return C.TRACK_TYPE_UNKNOWN;
        } else if (mimeType.startsWith(BASE_TYPE_AUDIO + "/")) {
            return C.TRACK_TYPE_AUDIO;
        } else if (mimeType.startsWith(BASE_TYPE_VIDEO + "/")) {
            return C.TRACK_TYPE_VIDEO;
        } else if (mimeType.startsWith(BASE_TYPE_TEXT + "/") || mimeType.equals(APPLICATION_TTML)
                || mimeType.equals("application/x-subrip") || mimeType.equals("application/cea-608")
                || mimeType.equals("application/cea-708")) {
            return C.TRACK_TYPE_TEXT;
        } else if (mimeType.equals("application/id3") || mimeType.equals("application/x-emsg")
                || mimeType.equals("application/x-scte35")) {
            return C.TRACK_TYPE_METADATA;
        }
        return C.TRACK_TYPE_UNKNOWN;
    }

    /** The track type of format: by its sample, then its container MIME type, then its size. */
    public static int getTrackType(Format format) {
        int type = getTrackType(format.sampleMimeType);
        if (type == C.TRACK_TYPE_UNKNOWN) {
            type = getTrackType(format.containerMimeType);
        }
        if (type == C.TRACK_TYPE_UNKNOWN && format.width != Format.NO_VALUE && format.height != Format.NO_VALUE) {
            type = C.TRACK_TYPE_VIDEO;
        }
        return type;
    }

    /** The sample MIME type of an RFC 6381 codec string such as "avc1.64001f", or null. */
    public static String getMediaMimeType(String codec) {
        if (codec == null) {
            return null;
        }
        String c = codec.trim().toLowerCase();
        if (c.startsWith("avc1") || c.startsWith("avc3")) return "video/avc";
        if (c.startsWith("hev1") || c.startsWith("hvc1")) return "video/hevc";
        if (c.startsWith("vp9") || c.startsWith("vp09")) return "video/x-vnd.on2.vp9";
        if (c.startsWith("av01")) return "video/av01";
        // Every mp4a string maps to AAC here; the engine picks the type by the object type after
        // the dot.
        if (c.startsWith("mp4a")) return "audio/mp4a-latm";
        if (c.startsWith("ac-3")) return "audio/ac3";
        if (c.startsWith("ec-3")) return "audio/eac3";
        if (c.startsWith("opus")) return "audio/opus";
        if (c.startsWith("stpp")) return APPLICATION_TTML;
        if (c.startsWith("wvtt")) return TEXT_VTT;
        return null;
    }
}
