// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): an HLS
// media playlist: its segments with their durations and DRM data, and its SCTE-35 cue tags.
package com.google.android.exoplayer2.source.hls.playlist;

import android.net.Uri;
import android.util.Base64;

import com.google.android.exoplayer2.drm.DrmInitData;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class HlsMediaPlaylist {
    public static final class Segment {
        public final Uri url;
        public final long durationUs;
        public final long relativeStartTimeUs;
        /** The scheme data of the key that applies to the segment, or null. */
        public final DrmInitData drmInitData;

        public Segment(Uri url, long durationUs, long relativeStartTimeUs, DrmInitData drmInitData) {
            this.url = url;
            this.durationUs = durationUs;
            this.relativeStartTimeUs = relativeStartTimeUs;
            this.drmInitData = drmInitData;
        }
    }

    public final String baseUri;
    public final List<String> tags;
    public final List<Segment> segments;
    public final List<ScteTag> scteTags;
    public final long targetDurationUs;
    public final boolean hasEndTag;
    public final long durationUs;

    private HlsMediaPlaylist(String baseUri, List<String> tags, List<Segment> segments, List<ScteTag> scteTags,
                             long targetDurationUs, boolean hasEndTag, long durationUs) {
        this.baseUri = baseUri;
        this.tags = Collections.unmodifiableList(tags);
        this.segments = Collections.unmodifiableList(segments);
        this.scteTags = Collections.unmodifiableList(scteTags);
        this.targetDurationUs = targetDurationUs;
        this.hasEndTag = hasEndTag;
        this.durationUs = durationUs;
    }

    public static HlsMediaPlaylist parse(String baseUri, String text) {
        List<String> tags = new ArrayList<>();
        List<Segment> segments = new ArrayList<>();
        List<ScteTag> scteTags = new ArrayList<>();
        long targetDurationUs = 0;
        boolean hasEndTag = false;
        long startUs = 0;
        long segmentDurationUs = 0;
        DrmInitData drmInitData = null;
        for (String raw : text.split("\n")) {
            String line = raw.trim();
            if (line.startsWith("#")) {
                tags.add(line);
                if (line.startsWith("#EXT-X-TARGETDURATION:")) {
                    targetDurationUs = (long) (Double.parseDouble(value(line)) * 1_000_000);
                } else if (line.startsWith("#EXTINF:")) {
                    String duration = value(line);
                    segmentDurationUs = (long) (Double.parseDouble(duration.split(",")[0]) * 1_000_000);
                } else if (line.startsWith("#EXT-X-ENDLIST")) {
                    hasEndTag = true;
                } else if (line.startsWith("#EXT-X-KEY:")) {
                    // Each key tag replaces the previous one, so a segment carries only the latest
                    // key's data, unlike ExoPlayer, which merges the scheme data of keys with
                    // different KEYFORMATs.
                    drmInitData = keyData(HlsMasterPlaylist.attributes(line));
                } else if (line.startsWith("#EXT-X-CUE") || line.startsWith("#EXT-X-SCTE35")
                        || (line.startsWith("#EXT-X-DATERANGE") && line.contains("SCTE35"))) {
                    scteTags.add(new ScteTag(line, startUs));
                }
            } else if (!line.isEmpty()) {
                segments.add(new Segment(Uri.parse(URI.create(baseUri).resolve(line).toString()), segmentDurationUs,
                        startUs, drmInitData));
                startUs += segmentDurationUs;
                segmentDurationUs = 0;
            }
        }
        return new HlsMediaPlaylist(baseUri, tags, segments, scteTags, targetDurationUs, hasEndTag, startUs);
    }

    private static String value(String line) {
        return line.substring(line.indexOf(':') + 1).trim();
    }

    /** A key whose KEYFORMAT names a system ("urn:uuid:…") and whose URI holds base64 data. */
    private static DrmInitData keyData(Map<String, String> key) {
        String format = key.getOrDefault("KEYFORMAT", "").toLowerCase();
        String uri = key.getOrDefault("URI", "");
        // Only KEYFORMATs of the form urn:uuid: give DRM data here, unlike ExoPlayer, which also
        // maps some named key formats to their schemes.
        if ("NONE".equals(key.get("METHOD")) || !format.startsWith("urn:uuid:")) {
            return null;
        }
        byte[] data = uri.contains("base64,") ? Base64.decode(uri.substring(uri.indexOf("base64,") + 7), Base64.DEFAULT) : null;
        return new DrmInitData(new DrmInitData.SchemeData(UUID.fromString(format.substring(9)), "video/mp4", data));
    }
}
