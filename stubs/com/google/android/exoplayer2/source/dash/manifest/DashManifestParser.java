// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): parses a
// DASH manifest (MPD): its periods, their adaptation sets with each representation's format and
// media URL, their content protection and event streams.
package com.google.android.exoplayer2.source.dash.manifest;

import android.net.Uri;
import android.util.Base64;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.metadata.emsg.EventMessage;
import com.google.android.exoplayer2.upstream.ParsingLoadable;
import com.google.android.exoplayer2.util.MimeTypes;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.datatype.DatatypeFactory;
import javax.xml.parsers.DocumentBuilderFactory;

public class DashManifestParser implements ParsingLoadable.Parser<DashManifest> {
    private static final Pattern DURATION = Pattern.compile(
            "^(-)?P(?:([\\d.]+)Y)?(?:([\\d.]+)M)?(?:([\\d.]+)D)?(?:T(?:([\\d.]+)H)?(?:([\\d.]+)M)?(?:([\\d.]+)S)?)?$");

    @Override
    public DashManifest parse(Uri uri, InputStream inputStream) throws IOException {
        Element mpd;
        try {
            mpd = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inputStream).getDocumentElement();
        } catch (Exception e) {
            throw new IOException("not a DASH manifest: " + uri, e);
        }
        if (!"MPD".equals(name(mpd))) {
            throw new IOException("not a DASH manifest: " + uri);
        }
        String baseUrl = baseUrl(mpd, uri.toString());
        long durationMs = duration(mpd, "mediaPresentationDuration");
        List<Period> periods = new ArrayList<>();
        long nextStartMs = 0;
        for (Element period : children(mpd, "Period")) {
            long startMs = duration(period, "start");
            startMs = startMs == C.TIME_UNSET ? nextStartMs : startMs;
            long periodDurationMs = duration(period, "duration");
            // A period without a duration makes the next period that has no start begin at this
            // one's start; ExoPlayer leaves that start unknown, rejecting a static manifest with
            // such a period and skipping the period in a live one.
            nextStartMs = periodDurationMs == C.TIME_UNSET ? startMs : startMs + periodDurationMs;
            periods.add(parsePeriod(period, startMs, baseUrl(period, baseUrl)));
        }
        if (periods.isEmpty()) {
            throw new IOException("DASH manifest without periods: " + uri);
        }
        return new DashManifest(dateTime(mpd.getAttribute("availabilityStartTime")), durationMs,
                duration(mpd, "minBufferTime"), "dynamic".equals(mpd.getAttribute("type")),
                duration(mpd, "timeShiftBufferDepth"), duration(mpd, "suggestedPresentationDelay"), periods);
    }

    private Period parsePeriod(Element period, long startMs, String baseUrl) {
        List<AdaptationSet> sets = new ArrayList<>();
        for (Element set : children(period, "AdaptationSet")) {
            String setBaseUrl = baseUrl(set, baseUrl);
            List<Representation> representations = new ArrayList<>();
            int type = C.TRACK_TYPE_UNKNOWN;
            for (Element representation : children(set, "Representation")) {
                Format format = parseFormat(set, representation);
                // Only the resolved base URL goes into each representation; SegmentTemplate,
                // SegmentList and SegmentBase are not read, while ExoPlayer's parser builds the
                // representation's segment index from them.
                representations.add(new Representation(format, baseUrl(representation, setBaseUrl)));
                type = type != C.TRACK_TYPE_UNKNOWN ? type : MimeTypes.getTrackType(format);
            }
            String contentType = set.getAttribute("contentType");
            if (!contentType.isEmpty()) {
                type = MimeTypes.getTrackType(contentType + "/");
            }
            sets.add(new AdaptationSet(intAttribute(set, "id", sets.size()), type, representations));
        }
        List<EventStream> eventStreams = new ArrayList<>();
        for (Element stream : children(period, "EventStream")) {
            eventStreams.add(parseEventStream(stream));
        }
        return new Period(period.getAttribute("id"), startMs, sets, eventStreams);
    }

    private Format parseFormat(Element set, Element representation) {
        String containerMimeType = attribute(representation, set, "mimeType");
        String codecs = attribute(representation, set, "codecs");
        String sampleMimeType = MimeTypes.getMediaMimeType(codecs);
        if (sampleMimeType == null && MimeTypes.getTrackType(containerMimeType) == C.TRACK_TYPE_TEXT) {
            sampleMimeType = containerMimeType;
        }
        int roleFlags = 0;
        int selectionFlags = 0;
        // Only Role elements of the DASH role scheme set flags here; ExoPlayer also derives role
        // flags from Accessibility descriptors.
        for (Element role : children(set, "Role")) {
            if ("urn:mpeg:dash:role:2011".equals(role.getAttribute("schemeIdUri"))) {
                String value = role.getAttribute("value");
                roleFlags |= roleFlag(value);
                selectionFlags |= "main".equals(value) ? C.SELECTION_FLAG_DEFAULT
                        : "forced_subtitle".equals(value) || "forced-subtitle".equals(value) ? C.SELECTION_FLAG_FORCED : 0;
            }
        }
        List<DrmInitData.SchemeData> schemeDatas = new ArrayList<>();
        addSchemeDatas(set, schemeDatas);
        addSchemeDatas(representation, schemeDatas);
        int channelCount = Format.NO_VALUE;
        // Each AudioChannelConfiguration value is read as a plain integer whatever its
        // schemeIdUri, and the last one wins; ExoPlayer decodes the value according to its scheme
        // and gives NO_VALUE for schemes it does not know.
        for (Element configuration : children(representation, "AudioChannelConfiguration")) {
            channelCount = intAttribute(configuration, "value", Format.NO_VALUE);
        }
        String frameRate = attribute(representation, set, "frameRate");
        return new Format.Builder()
                .setId(representation.getAttribute("id"))
                .setContainerMimeType(containerMimeType)
                .setSampleMimeType(sampleMimeType)
                .setCodecs(codecs)
                .setBitrate(intAttribute(representation, "bandwidth", Format.NO_VALUE))
                .setWidth(Integer.parseInt(valueOr(attribute(representation, set, "width"), "-1")))
                .setHeight(Integer.parseInt(valueOr(attribute(representation, set, "height"), "-1")))
                .setFrameRate(frameRate == null ? Format.NO_VALUE : frameRate(frameRate))
                .setChannelCount(channelCount)
                .setSampleRate(Integer.parseInt(valueOr(attribute(representation, set, "audioSamplingRate"), "-1")))
                .setLanguage(attribute(representation, set, "lang"))
                .setRoleFlags(roleFlags)
                .setSelectionFlags(selectionFlags)
                .setDrmInitData(schemeDatas.isEmpty() ? null : new DrmInitData(schemeDatas))
                .build();
    }

    private static int roleFlag(String value) {
        switch (value) {
            case "main": return C.ROLE_FLAG_MAIN;
            case "alternate": return C.ROLE_FLAG_ALTERNATE;
            case "supplementary": return C.ROLE_FLAG_SUPPLEMENTARY;
            case "commentary": return C.ROLE_FLAG_COMMENTARY;
            case "dub": return C.ROLE_FLAG_DUB;
            case "emergency": return C.ROLE_FLAG_EMERGENCY;
            case "caption": return C.ROLE_FLAG_CAPTION;
            case "subtitle": return C.ROLE_FLAG_SUBTITLE;
            case "sign": return C.ROLE_FLAG_SIGN;
            case "description": return C.ROLE_FLAG_DESCRIBES_VIDEO;
            default: return 0;
        }
    }

    /** A ContentProtection naming a system by "urn:uuid:…" gives that system's PSSH (or none). */
    private static void addSchemeDatas(Element element, List<DrmInitData.SchemeData> out) {
        for (Element protection : children(element, "ContentProtection")) {
            String scheme = protection.getAttribute("schemeIdUri").toLowerCase();
            if (!scheme.startsWith("urn:uuid:")) {
                continue;
            }
            byte[] data = null;
            for (Element pssh : children(protection, "pssh")) {
                data = Base64.decode(pssh.getTextContent().trim(), Base64.DEFAULT);
            }
            out.add(new DrmInitData.SchemeData(UUID.fromString(scheme.substring("urn:uuid:".length())), "video/mp4", data));
        }
    }

    private static EventStream parseEventStream(Element stream) {
        String schemeIdUri = stream.getAttribute("schemeIdUri");
        String value = stream.getAttribute("value");
        long timescale = Long.parseLong(valueOr(stream.getAttribute("timescale"), "1"));
        List<Element> events = children(stream, "Event");
        long[] timesUs = new long[events.size()];
        EventMessage[] messages = new EventMessage[events.size()];
        for (int i = 0; i < messages.length; i++) {
            Element event = events.get(i);
            timesUs[i] = Long.parseLong(valueOr(event.getAttribute("presentationTime"), "0")) * 1_000_000 / timescale;
            String duration = event.getAttribute("duration");
            String data = event.hasAttribute("messageData") ? event.getAttribute("messageData") : event.getTextContent();
            messages[i] = new EventMessage(schemeIdUri, value,
                    duration.isEmpty() ? C.TIME_UNSET : Long.parseLong(duration) * 1000 / timescale,
                    Long.parseLong(valueOr(event.getAttribute("id"), "0")), data.trim().getBytes(StandardCharsets.UTF_8));
        }
        return new EventStream(schemeIdUri, value, timescale, timesUs, messages);
    }

    private static String baseUrl(Element element, String parentBaseUrl) {
        for (Element base : children(element, "BaseURL")) {
            return URI.create(parentBaseUrl).resolve(base.getTextContent().trim()).toString();
        }
        return parentBaseUrl;
    }

    /** The representation's attribute, else its adaptation set's, else null. */
    private static String attribute(Element representation, Element set, String name) {
        String value = representation.getAttribute(name);
        value = value.isEmpty() ? set.getAttribute(name) : value;
        return value.isEmpty() ? null : value;
    }

    private static String valueOr(String value, String fallback) {
        return value == null || value.isEmpty() ? fallback : value;
    }

    private static int intAttribute(Element element, String name, int fallback) {
        String value = element.getAttribute(name);
        try {
            return value.isEmpty() ? fallback : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static float frameRate(String value) {
        int slash = value.indexOf('/');
        return slash < 0 ? Float.parseFloat(value)
                : Float.parseFloat(value.substring(0, slash)) / Float.parseFloat(value.substring(slash + 1));
    }

    /** An xs:duration attribute in milliseconds, or C.TIME_UNSET when absent. */
    private static long duration(Element element, String name) {
        Matcher m = DURATION.matcher(element.getAttribute(name));
        if (!m.matches()) {
            return C.TIME_UNSET;
        }
        double seconds = part(m.group(2)) * 31_556_908 + part(m.group(3)) * 2_629_739 + part(m.group(4)) * 86_400
                + part(m.group(5)) * 3_600 + part(m.group(6)) * 60 + part(m.group(7));
        return (long) ((m.group(1) != null ? -seconds : seconds) * 1000);
    }

    private static double part(String value) {
        return value == null ? 0 : Double.parseDouble(value);
    }

    private static long dateTime(String value) {
        try {
            return value.isEmpty() ? C.TIME_UNSET
                    : DatatypeFactory.newInstance().newXMLGregorianCalendar(value).toGregorianCalendar().getTimeInMillis();
        } catch (Exception e) {
            return C.TIME_UNSET;
        }
    }

    private static String name(Node node) {
        String name = node.getNodeName();
        return name.substring(name.indexOf(':') + 1);
    }

    private static List<Element> children(Element parent, String localName) {
        List<Element> result = new ArrayList<>();
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element && localName.equals(name(child))) {
                result.add((Element) child);
            }
        }
        return result;
    }
}
