/*
 * Wires a real ThumbnailManager to a test player, an event dispatcher and a DeficiencyManager.
 * Each test then drives the manager in one of two ways: by emitting a SourceLoadEvent that carries
 * a thumbnail track, or by preparing an HLS source whose master playlist lists image streams.
 * PlayerTestSupport.Server serves whatever is in its files map, so every test registers its
 * playlists before it triggers a load. Parsing finishes asynchronously, so each test polls with
 * waitFor before it asserts on getThumbnail results or on the WarningEvents collected from the
 * shared dispatcher. tearDown stops the manager before it releases the player and the server.
 */
package com.bitmovin.player.thumbnail;

import static com.bitmovin.player.exoplayer.PlayerTestSupport.createPlayer;
import static com.bitmovin.player.exoplayer.PlayerTestSupport.hls;
import static com.bitmovin.player.exoplayer.PlayerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.bitmovin.player.api.event.data.SourceLoadEvent;
import com.bitmovin.player.api.event.data.WarningEvent;
import com.bitmovin.player.config.Thumbnail;
import com.bitmovin.player.config.media.SourceItem;
import com.bitmovin.player.config.track.ThumbnailTrack;
import com.bitmovin.player.core.deficiency.DeficiencyManager;
import com.bitmovin.player.core.thumbnail.ThumbnailRepositoryImpl;
import com.bitmovin.player.core.thumbnail.parser.ThumbnailParserImpl;
import com.bitmovin.player.events.bus.EventDispatcher;
import com.bitmovin.player.exoplayer.ExoPlayerImpl;
import com.bitmovin.player.exoplayer.PlayerTestSupport;
import com.bitmovin.player.services.thumbnail.imp.ImpThumbnailParser;
import com.bitmovin.player.services.thumbnail.webvtt.WebVttThumbnailTrackParser;
import com.bitmovin.player.util.DefaultDispatcher;
import com.bitmovin.player.util.DeviceInformation;
import com.google.android.exoplayer2.text.webvtt.WebvttDecoder;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThumbnailManagerTest {
    private final EventDispatcher emitter = new EventDispatcher(new Handler(Looper.getMainLooper()));
    /**
     * Collects every WarningEvent in arrival order. Tests assert both the count and the code at
     * each index, and JUnit gives every test a fresh instance and so an empty list.
     */
    private final List<WarningEvent> warnings = new ArrayList<>();
    private PlayerTestSupport.Server server;
    private ExoPlayerImpl player;
    private ThumbnailManager manager;

    @Before
    public void setUp() throws Exception {
        server = new PlayerTestSupport.Server();
        player = createPlayer();
        emitter.start();
        emitter.addListener(WarningEvent.class, warnings::add);
        DeficiencyManager deficiency = new DeficiencyManager(RuntimeEnvironment.getApplication(), emitter);
        ThumbnailRepository loader = new ThumbnailRepositoryImpl(RuntimeEnvironment.getApplication().getAssets(), new DefaultDispatcher());
        // The WebVTT parser and the image-stream parser share one repository and one
        // DeficiencyManager. That way a failure on either path ends up as a WarningEvent on the
        // dispatcher the warnings list listens to.
        manager = new ThumbnailManager(new DefaultDispatcher(), deficiency, emitter, new ThumbnailTimelineStoreImpl(),
                new WebVttThumbnailTrackParser(loader, new ThumbnailParserImpl(new WebvttDecoder()), deficiency),
                new ImpThumbnailParser(new DefaultDispatcher(), loader, deficiency), new DeviceInformation(RuntimeEnvironment.getApplication()), player);
        manager.start();
    }

    @After
    public void tearDown() {
        manager.stop();
        player.release();
        server.stop();
    }

    /**
     * Emits the load event directly instead of preparing the player, so only the thumbnail path
     * runs; the video URL has no entry in server.files.
     */
    private void loadWithThumbnailTrack(String path) {
        SourceItem item = new SourceItem(server.url("/video.mp4"));
        // The track URL is absolute, so relative image names inside the track resolve against its
        // directory, as the sprite URI assertion below expects.
        item.setThumbnailTrack(new ThumbnailTrack(server.url(path), "thumbs"));
        emitter.emit(new SourceLoadEvent(item));
    }

    @Test
    public void webVttThumbnailsAreLookedUpByTime() throws Exception {
        // Three cues: two sprite cells of 160x90 at x 0 and x 160 in a relative image, then a
        // whole image with an absolute URI for 10–15 s. The second cue's end time is written with
        // an hours field, so both timestamp forms must parse.
        server.files.put("/thumbs/track.vtt", "WEBVTT\n\n00:00.000 --> 00:05.000\nsprite.jpg#xywh=0,0,160,90\n\n"
                + "00:05.000 --> 00:00:10.000\nsprite.jpg#xywh=160,0,160,90\n\n00:10.000 --> 00:15.000\nhttp://cdn.test/full.jpg\n");
        loadWithThumbnailTrack("/thumbs/track.vtt");

        // getThumbnail takes seconds. 6 falls inside the second cue, 5–10 s, which yields start
        // 5.0, x 160 and height 90.
        waitFor(() -> manager.getThumbnail(6) != null);
        Thumbnail second = manager.getThumbnail(6);
        assertEquals(5.0, second.getStart(), 0);
        assertEquals(160, second.getX());
        assertEquals(90, second.getHeight());
        assertEquals(server.url("/thumbs/sprite.jpg"), second.getUri().toString());
        // 12 s lies in the third cue, whose absolute URI is returned unchanged. 15 s is exactly
        // that cue's end, and the end is exclusive, so nothing is found.
        assertEquals("http://cdn.test/full.jpg", manager.getThumbnail(12).getUri().toString());
        assertNull(manager.getThumbnail(15));
    }

    @Test
    public void aThumbnailTrackThatFailsToLoadOrParseIsAWarning() throws Exception {
        // No file is registered for this path, so the load fails and the first warning arrives.
        // The next file exists but is not WEBVTT, so parsing fails and adds a second warning with
        // a different code.
        loadWithThumbnailTrack("/missing.vtt");
        waitFor(() -> warnings.size() == 1);
        assertEquals(4005, warnings.get(0).getCode());

        server.files.put("/broken.vtt", "not a track");
        loadWithThumbnailTrack("/broken.vtt");
        waitFor(() -> warnings.size() == 2);
        assertEquals(4006, warnings.get(1).getCode());
    }

    @Test
    public void hlsImageStreamsGiveTiledThumbnailsAtTheDevicesResolution() throws Exception {
        // Only the first two image streams are well formed; each of the other four must produce
        // one warning. Later assertions read tiles from small.m3u8, so the 160x90 stream must be
        // picked over the 4000x2250 one on this device.
        server.files.put("/hls/master.m3u8", "#EXTM3U\n"
                + "#EXT-X-IMAGE-STREAM-INF:BANDWIDTH=8000,RESOLUTION=160x90,CODECS=\"jpeg\",URI=\"images/small.m3u8\"\n"
                + "#EXT-X-IMAGE-STREAM-INF:BANDWIDTH=40000,RESOLUTION=4000x2250,CODECS=\"jpeg\",URI=\"images/large.m3u8\"\n"
                + "#EXT-X-IMAGE-STREAM-INF:BANDWIDTH=8000,RESOLUTION=160x90,CODECS=\"jpeg\"\n"
                + "#EXT-X-IMAGE-STREAM-INF:BANDWIDTH=8k,RESOLUTION=160x90,CODECS=\"jpeg\",URI=\"images/small.m3u8\"\n"
                + "#EXT-X-IMAGE-STREAM-INF:BANDWIDTH=8000,RESOLUTION=160x90x2,CODECS=\"jpeg\",URI=\"images/small.m3u8\"\n"
                + "#EXT-X-IMAGE-STREAM-INF:BANDWIDTH=8000,RESOLUTION\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360\nmedia.m3u8\n");
        server.files.put("/hls/media.m3u8", "#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10,\ns1.ts\n#EXT-X-ENDLIST\n");
        // A 20 s segment tiled 2x2 into 40x30 cells of 5 s each, then a 10 s gap segment, then a
        // 10 s untiled image. The three segments therefore span 0–20, 20–30 and 30–40 s.
        server.files.put("/hls/images/small.m3u8", "#EXTM3U\n#EXT-X-TARGETDURATION:20\n"
                + "#EXTINF:20,\n#EXT-X-TILES:RESOLUTION=40x30,LAYOUT=2x2,DURATION=5\ntile1.jpg\n#EXT-X-GAP\n#EXTINF:10,\ngap.jpg\n"
                + "#EXTINF:10,\nwhole.jpg\n#EXT-X-ENDLIST\n");
        server.files.put("/hls/images/large.m3u8", "#EXTM3U\n#EXTINF:40,\nlarge.jpg\n#EXT-X-ENDLIST\n");

        player.prepareSource(hls(server.url("/hls/master.m3u8")));
        // This test goes through prepareSource rather than a load event, so the image streams come
        // from the parsed master playlist. 7 s lies inside the first, tiled segment.
        waitFor(() -> manager.getThumbnail(7) != null);

        // a missing URI, a malformed number, a resolution of three parts and an attribute without a value
        assertEquals(4, warnings.size());
        assertTrue(warnings.stream().allMatch(warning -> warning.getCode() == 4006));
        // 17 s falls in the fourth 5 s cell, which starts at 15. Counting row by row in the 2x2
        // layout, cell 3 is column 1, row 1, giving x 40, y 30 and width 40.
        Thumbnail cell = manager.getThumbnail(17);
        assertEquals(15.0, cell.getStart(), 0);
        assertEquals(40, cell.getX());
        assertEquals(30, cell.getY());
        assertEquals(40, cell.getWidth());
        // 25 s falls inside the EXT-X-GAP segment (20–30 s), which yields no thumbnail.
        assertNull(manager.getThumbnail(25));
        // 31 s lies in the untiled 30–40 s segment. Its thumbnail keeps the stream's full 160
        // width, and its URI resolves against the image playlist's directory.
        Thumbnail whole = manager.getThumbnail(31);
        assertEquals(160, whole.getWidth());
        assertEquals(server.url("/hls/images/whole.jpg"), whole.getUri().toString());
    }
}
