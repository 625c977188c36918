// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): an HLS
// master playlist: its tags, its variants and its audio and subtitle renditions.
package com.google.android.exoplayer2.source.hls.playlist;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.util.MimeTypes;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HlsMasterPlaylist {
    private static final Pattern ATTRIBUTE = Pattern.compile("([A-Z0-9-]+)=(\"[^\"]*\"|[^,]*)");

    public final String baseUri;
    /** Every tag line, in order. */
    public final List<String> tags;
    /** The variant playlists' URLs, and their formats at the same index. */
    public final List<Uri> variantUrls;
    public final List<Format> variantFormats;
    public final List<Format> audioFormats;
    public final List<Format> subtitleFormats;

    private HlsMasterPlaylist(String baseUri, List<String> tags, List<Uri> variantUrls, List<Format> variantFormats,
                              List<Format> audioFormats, List<Format> subtitleFormats) {
        this.baseUri = baseUri;
        this.tags = Collections.unmodifiableList(tags);
        this.variantUrls = variantUrls;
        this.variantFormats = variantFormats;
        this.audioFormats = audioFormats;
        this.subtitleFormats = subtitleFormats;
    }

    public static HlsMasterPlaylist parse(String baseUri, String text) {
        List<String> tags = new ArrayList<>();
        List<Uri> urls = new ArrayList<>();
        List<Format> variants = new ArrayList<>();
        List<Format> audios = new ArrayList<>();
        List<Format> subtitles = new ArrayList<>();
        Map<String, String> streamInf = null;
        for (String raw : text.split("\n")) {
            String line = raw.trim();
            if (line.startsWith("#")) {
                tags.add(line);
                if (line.startsWith("#EXT-X-STREAM-INF:")) {
                    streamInf = attributes(line);
                } else if (line.startsWith("#EXT-X-MEDIA:")) {
                    Map<String, String> media = attributes(line);
                    String type = media.get("TYPE");
                    Format.Builder format = new Format.Builder().setId(media.get("GROUP-ID") + ":" + media.get("NAME"))
                            .setLanguage(media.get("LANGUAGE"))
                            .setSelectionFlags(("YES".equals(media.get("DEFAULT")) ? C.SELECTION_FLAG_DEFAULT : 0)
                                    | ("YES".equals(media.get("FORCED")) ? C.SELECTION_FLAG_FORCED : 0));
                    if ("AUDIO".equals(type)) {
                        // Every audio rendition gets the AAC MIME type here, unlike ExoPlayer,
                        // which derives it from the audio codec in the CODECS of a variant that
                        // uses the rendition's group.
                        audios.add(format.setSampleMimeType("audio/mp4a-latm").build());
                    } else if ("SUBTITLES".equals(type)) {
                        subtitles.add(format.setSampleMimeType(MimeTypes.TEXT_VTT).build());
                    }
                }
            } else if (!line.isEmpty() && streamInf != null) {
                urls.add(Uri.parse(URI.create(baseUri).resolve(line).toString()));
                variants.add(variantFormat(String.valueOf(variants.size()), streamInf));
                streamInf = null;
            }
        }
        return new HlsMasterPlaylist(baseUri, tags, urls, variants, audios, subtitles);
    }

    private static Format variantFormat(String id, Map<String, String> attributes) {
        // A STREAM-INF without BANDWIDTH gives a bitrate of -1 here, unlike ExoPlayer's parser,
        // which rejects the playlist because the attribute is mandatory.
        Format.Builder format = new Format.Builder().setId(id).setContainerMimeType(MimeTypes.APPLICATION_M3U8)
                .setBitrate(Integer.parseInt(attributes.getOrDefault("BANDWIDTH", "-1")));
        String codecs = attributes.get("CODECS");
        if (codecs != null) {
            format.setCodecs(codecs);
            for (String codec : codecs.split(",")) {
                String mimeType = MimeTypes.getMediaMimeType(codec);
                if (MimeTypes.getTrackType(mimeType) == C.TRACK_TYPE_VIDEO) {
                    format.setSampleMimeType(mimeType);
                }
            }
        }
        String resolution = attributes.get("RESOLUTION");
        if (resolution != null && resolution.contains("x")) {
            format.setWidth(Integer.parseInt(resolution.substring(0, resolution.indexOf('x'))))
                    .setHeight(Integer.parseInt(resolution.substring(resolution.indexOf('x') + 1)));
        }
        if (attributes.containsKey("FRAME-RATE")) {
            format.setFrameRate(Float.parseFloat(attributes.get("FRAME-RATE")));
        }
        return format.build();
    }

    static Map<String, String> attributes(String line) {
        Map<String, String> attributes = new TreeMap<>();
        Matcher m = ATTRIBUTE.matcher(line.substring(line.indexOf(':') + 1));
        while (m.find()) {
            String value = m.group(2);
            attributes.put(m.group(1), value.startsWith("\"") ? value.substring(1, value.length() - 1) : value);
        }
        return attributes;
    }
}
