/*
 * Checks how CastMediaInfoBuilder turns a SourceItem and the remote-control settings into a Cast
 * MediaInfo for each receiver version. For V3, the content id is the manifest URL, the content
 * type follows the file extension, DRM, metadata and credential flags go into custom data, and
 * subtitles become text tracks. For V2, the whole source is serialized as JSON into the content id
 * along with the start offset, and there are no custom data or tracks. isSameAs compares a content
 * id with what the builder would produce for its source.
 */
package com.bitmovin.player.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.bitmovin.player.config.RemoteControlConfiguration;
import com.bitmovin.player.config.drm.ClearKeyConfiguration;
import com.bitmovin.player.config.drm.WidevineConfiguration;
import com.bitmovin.player.config.media.SourceItem;
import com.bitmovin.player.config.media.TimelineReferencePoint;
import com.bitmovin.player.config.track.SubtitleTrack;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaTrack;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CastMediaInfoBuilderTest {
    /**
     * JUnit makes a new test instance per test, so every test starts with default flags. Only the
     * first test turns two of them on.
     */
    private final RemoteControlConfiguration remoteControl = new RemoteControlConfiguration();

    /**
     * The English track is added before the German one. Track ids follow this order, which is why
     * the German track has id 2 at index 1.
     */
    private static SourceItem source(String url) {
        SourceItem item = new SourceItem(url);
        item.setTitle("Match");
        item.setPosterImage("https://cdn.test/poster.jpg", false);
        item.addSubtitleTrack(new SubtitleTrack("https://cdn.test/en.vtt", "text/vtt", "English", "en", false, "en"));
        item.addSubtitleTrack(new SubtitleTrack("https://cdn.test/de.vtt", "text/vtt", "Deutsch", "de", false, "de"));
        return item;
    }

    @Test
    public void aV3ReceiverGetsTheManifestDrmMetadataCredentialsAndSubtitles() throws Exception {
        SourceItem item = source("https://cdn.test/match.mpd");
        WidevineConfiguration widevine = new WidevineConfiguration("https://license.test/wv");
        widevine.setHttpHeaders(Map.of("token", "abc"));
        item.addDRMConfiguration(widevine);
        item.setMetadata(Map.of("channel", "Sport 1"));
        remoteControl.setSendDrmLicenseRequestsWithCredentials(true);
        remoteControl.setSendManifestRequestsWithCredentials(true);

        MediaInfo info = new CastMediaInfoBuilder(item, remoteControl)
                .createMediaInfo(GoogleCastReceiverVersion.V3, 30.0, TimelineReferencePoint.START);

        assertEquals("https://cdn.test/match.mpd", info.getContentId());
        // The type comes from the extension: .mpd gives the DASH type, and .m3u8 further down
        // gives the HLS type.
        assertEquals("application/dash+xml", info.getContentType());
        assertEquals("Match", info.getMetadata().getString("title"));
        // No description was set, yet it is present as an empty string.
        assertEquals("", info.getMetadata().getString("description"));
        assertEquals("https://cdn.test/poster.jpg", info.getMetadata().getImages().get(0).getUrl().toString());
        JSONObject custom = info.getCustomData();
        JSONObject drm = custom.getJSONObject("drm");
        assertEquals("Widevine", drm.getString("drmSystem"));
        assertEquals("https://license.test/wv", drm.getString("licenseUrl"));
        // The Widevine HTTP headers are copied into drm.headers, and withCredentials comes from
        // the license-request flag.
        assertEquals("abc", drm.getJSONObject("headers").getString("token"));
        assertTrue(drm.getBoolean("withCredentials"));
        assertEquals("Sport 1", custom.getJSONObject("metadata").getString("channel"));
        // Each request kind has its own flag. Segment credentials stay false because only the
        // manifest flag was set.
        assertFalse(custom.getJSONObject("options").getBoolean("segmentRequestsWithCredentials"));
        assertTrue(custom.getJSONObject("options").getBoolean("manifestRequestsWithCredentials"));
        assertEquals(2, info.getMediaTracks().size());
        MediaTrack german = info.getMediaTracks().get(1);
        assertEquals(2, german.getId());
        assertEquals(MediaTrack.TYPE_TEXT, german.getType());
        assertEquals("Deutsch", german.getName());
        assertEquals("https://cdn.test/de.vtt", german.getContentId());
        // A new builder for the same item recognises the V3 content id, which is the plain
        // manifest URL.
        assertTrue(new CastMediaInfoBuilder(item, remoteControl).isSameAs(GoogleCastReceiverVersion.V3, info.getContentId()));
    }

    @Test
    public void clearKeyKeysAreSentInlineAsADataUrl() throws Exception {
        SourceItem item = source("https://cdn.test/live.m3u8");
        // The key and key id are given already encoded, and the builder passes them through
        // unchanged.
        item.addDRMConfiguration(new ClearKeyConfiguration("a2V5LWtleS1rZXkta2V5", "a2lk"));

        MediaInfo info = new CastMediaInfoBuilder(item, remoteControl)
                .createMediaInfo(GoogleCastReceiverVersion.V3, 0.0, null);

        assertEquals("application/x-mpegurl", info.getContentType());
        JSONObject drm = info.getCustomData().getJSONObject("drm");
        assertEquals("Clearkey", drm.getString("drmSystem"));
        // ClearKey has no license server here. The keys travel inline as a base64 data URL holding
        // a JSON keys array with kty "oct" and the given k and kid.
        String url = drm.getString("licenseUrl");
        String prefix = "data:application/json;base64,";
        assertTrue(url.startsWith(prefix));
        JSONObject key = new JSONObject(new String(Base64.decode(url.substring(prefix.length()), Base64.DEFAULT),
                StandardCharsets.UTF_8)).getJSONArray("keys").getJSONObject(0);
        assertEquals("oct", key.getString("kty"));
        assertEquals("a2V5LWtleS1rZXkta2V5", key.getString("k"));
        assertEquals("a2lk", key.getString("kid"));
    }

    @Test
    public void aV2ReceiverGetsTheWholeSourceWithTheStartOffsetAsJson() throws Exception {
        SourceItem item = source("https://cdn.test/match.mpd");
        CastMediaInfoBuilder builder = new CastMediaInfoBuilder(item, remoteControl);

        // V2 with a 12.5 s offset counted from the end of the timeline.
        MediaInfo info = builder.createMediaInfo(GoogleCastReceiverVersion.V2, 12.5, TimelineReferencePoint.END);

        JSONObject content = new JSONObject(info.getContentId());
        assertEquals("https://cdn.test/match.mpd", content.getJSONObject("dashSource").getString("url"));
        assertEquals("Match", content.getString("title"));
        assertEquals(12.5, content.getJSONObject("options").getDouble("startOffset"), 0.0);
        // The reference point is serialized in lower case, so END becomes "end".
        assertEquals("end", content.getJSONObject("options").getString("startOffsetTimelineReference"));
        assertEquals("application/json", info.getContentType());
        assertNull(info.getCustomData());
        // Even with two subtitle tracks on the item, V2 sends no media tracks.
        assertTrue(info.getMediaTracks().isEmpty());

        String otherOffset = builder.createMediaInfo(GoogleCastReceiverVersion.V2, 0.0, null).getContentId();
        String otherSource = new CastMediaInfoBuilder(source("https://cdn.test/other.mpd"), remoteControl)
                .createMediaInfo(GoogleCastReceiverVersion.V2, 12.5, TimelineReferencePoint.END).getContentId();
        // Only the source counts. A content id built with a zero offset and no reference still
        // matches, while another manifest does not. A bare URL does not match either, because V2
        // compares against the JSON form.
        assertTrue(builder.isSameAs(GoogleCastReceiverVersion.V2, otherOffset));
        assertFalse(builder.isSameAs(GoogleCastReceiverVersion.V2, otherSource));
        assertFalse(builder.isSameAs(GoogleCastReceiverVersion.V2, "https://cdn.test/match.mpd"));
    }
}
