// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): parses a
// SmoothStreaming manifest: duration, live flag, stream elements, quality levels and protection.
package com.google.android.exoplayer2.source.smoothstreaming.manifest;

import android.net.Uri;
import android.util.Base64;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.upstream.ParsingLoadable;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

public class SsManifestParser implements ParsingLoadable.Parser<SsManifest> {
    @Override
    public SsManifest parse(Uri uri, InputStream inputStream) throws IOException {
        Element media;
        try {
            media = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inputStream).getDocumentElement();
        } catch (Exception e) {
            // Malformed input fails with a plain IOException here, while ExoPlayer's parser throws
            // ParserException, a subclass of IOException.
            throw new IOException("not a SmoothStreaming manifest: " + uri, e);
        }
        if (!"SmoothStreamingMedia".equals(media.getTagName())) {
            throw new IOException("not a SmoothStreaming manifest: " + uri);
        }
        long timescale = media.hasAttribute("TimeScale") ? Long.parseLong(media.getAttribute("TimeScale")) : 10_000_000;
        long duration = media.hasAttribute("Duration") ? Long.parseLong(media.getAttribute("Duration")) : 0;
        DrmInitData drmInitData = null;
        NodeList headers = media.getElementsByTagName("ProtectionHeader");
        if (headers.getLength() > 0) {
            Element header = (Element) headers.item(0);
            String systemId = header.getAttribute("SystemID").replace("{", "").replace("}", "");
            drmInitData = new DrmInitData(new DrmInitData.SchemeData(UUID.fromString(systemId), "video/mp4",
                    Base64.decode(header.getTextContent().trim(), Base64.DEFAULT)));
        }
        List<SsManifest.StreamElement> elements = new ArrayList<>();
        NodeList streams = media.getElementsByTagName("StreamIndex");
        for (int i = 0; i < streams.getLength(); i++) {
            Element stream = (Element) streams.item(i);
            String type = stream.getAttribute("Type");
            int trackType = "video".equals(type) ? C.TRACK_TYPE_VIDEO : "audio".equals(type) ? C.TRACK_TYPE_AUDIO
                    : "text".equals(type) ? C.TRACK_TYPE_TEXT : C.TRACK_TYPE_UNKNOWN;
            NodeList levels = stream.getElementsByTagName("QualityLevel");
            Format[] formats = new Format[levels.getLength()];
            for (int j = 0; j < formats.length; j++) {
                Element level = (Element) levels.item(j);
                // The sample MIME type here depends only on the stream's Type: all video is
                // video/avc and all audio is audio/mp4a-latm, whatever the FourCC. ExoPlayer's
                // parser derives it from the FourCC.
                formats[j] = new Format.Builder().setId(stream.getAttribute("Name") + "." + level.getAttribute("Index"))
                        .setContainerMimeType(type + "/mp4")
                        .setSampleMimeType(trackType == C.TRACK_TYPE_VIDEO ? "video/avc"
                                : trackType == C.TRACK_TYPE_AUDIO ? "audio/mp4a-latm" : null)
                        .setCodecs(level.getAttribute("FourCC"))
                        .setBitrate(number(level, "Bitrate"))
                        .setWidth(number(level, "MaxWidth"))
                        .setHeight(number(level, "MaxHeight"))
                        .setSampleRate(number(level, "SamplingRate"))
                        .setChannelCount(number(level, "Channels"))
                        .setLanguage(stream.hasAttribute("Language") ? stream.getAttribute("Language") : null)
                        .setDrmInitData(drmInitData)
                        .build();
            }
            elements.add(new SsManifest.StreamElement(trackType, formats));
        }
        return new SsManifest("TRUE".equalsIgnoreCase(media.getAttribute("IsLive")),
                duration == 0 ? C.TIME_UNSET : duration * 1_000_000 / timescale, elements);
    }

    private static int number(Element element, String name) {
        return element.hasAttribute(name) ? Integer.parseInt(element.getAttribute(name)) : Format.NO_VALUE;
    }
}
