/*
 * Tests the metadata relays over a real player fed by the local test server. EmsgMetadataTracker
 * reports DASH manifest event streams and TimedMetadataRelay forwards in-band metadata.
 * ScteCueRelay announces HLS cue tags and fires them when playback reaches them. Parsed and fired
 * metadata land in one events list through listeners on a shared EventDispatcher, and each test
 * polls or idles the main looper until they arrive. A fixed TimeService gives the relays the
 * current time and a 40 s duration.
 */
package com.bitmovin.player.metadata.emsg;

import static com.bitmovin.player.exoplayer.PlayerTestSupport.createPlayer;
import static com.bitmovin.player.exoplayer.PlayerTestSupport.dash;
import static com.bitmovin.player.exoplayer.PlayerTestSupport.hls;
import static com.bitmovin.player.exoplayer.PlayerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.bitmovin.player.api.event.data.MetadataEvent;
import com.bitmovin.player.api.event.data.MetadataParsedEvent;
import com.bitmovin.player.api.event.data.SourceLoadEvent;
import com.bitmovin.player.api.event.data.SourceUnloadedEvent;
import com.bitmovin.player.api.event.data.TimeChangedEvent;
import com.bitmovin.player.config.media.SourceItem;
import com.bitmovin.player.core.time.TimeService;
import com.bitmovin.player.events.bus.EventDispatcher;
import com.bitmovin.player.exoplayer.ExoPlayerImpl;
import com.bitmovin.player.exoplayer.PlayerTestSupport;
import com.bitmovin.player.model.Metadata;
import com.bitmovin.player.model.emsg.EventMessage;
import com.bitmovin.player.util.TimedEventSchedule;
import com.google.android.exoplayer2.source.hls.playlist.ScteTag;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MetadataRelaysTest {
    /**
     * The period starts at 10 s, and presentationTime 2500 at timescale 1000 is 2.5 s into it, so
     * the event is reported at 12.5 s with a 5000 ms duration and id 7.
     */
    private static final String MPD = "<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" type=\"static\" mediaPresentationDuration=\"PT40S\">"
            + "<Period start=\"PT10S\" duration=\"PT30S\"><EventStream schemeIdUri=\"urn:test\" value=\"1\" timescale=\"1000\">"
            + "<Event presentationTime=\"2500\" duration=\"5000\" id=\"7\">hello</Event></EventStream></Period></MPD>";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final EventDispatcher emitter = new EventDispatcher(handler);
    private final List<Object> events = new ArrayList<>();
    private PlayerTestSupport.Server server;
    private ExoPlayerImpl player;
    /**
     * The time the TimeService reports; in the relay test, metadata without a time of its own is
     * stamped with this 9.0.
     */
    private double currentTime = 9.0;
    private final TimeService timeService = new TimeService() {
        @Override
        public double getCurrentTime() {
            return currentTime;
        }

        @Override
        public double getDuration() {
            return 40;
        }

        @Override
        public boolean isRunning() {
            return true;
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new PlayerTestSupport.Server();
        player = createPlayer();
        emitter.start();
        // Both kinds go into one list, so the order between parsed and fired events is checked
        // too.
        emitter.addListener(MetadataParsedEvent.class, events::add);
        emitter.addListener(MetadataEvent.class, events::add);
    }

    @After
    public void tearDown() {
        player.release();
        server.stop();
    }

    /**
     * Builds the expected event: the manifest's message with the same scheme, value, duration, id
     * and body, at the given time, of type "EMSG".
     */
    private static MetadataParsedEvent emsg(double time) {
        EventMessage message = new EventMessage("urn:test", "1", 5000L, 7, "hello".getBytes(StandardCharsets.UTF_8));
        return new MetadataParsedEvent(new Metadata(Collections.singletonList(message), time), "EMSG");
    }

    /**
     * Prepares again, waits for the manifest, then removes the events recorded before the call so
     * only new ones remain.
     */
    private void prepareDash() throws Exception {
        int before = events.size();
        player.prepareSource(dash(server.url("/a.mpd")));
        waitFor(() -> player.getManifest() != null);
        shadowOf(Looper.getMainLooper()).idle();
        events.subList(0, before).clear();
    }

    @Test
    public void emsgEventsOfTheManifestAreReportedOnceUntilTheSourceIsUnloaded() throws Exception {
        server.files.put("/a.mpd", MPD);
        EmsgMetadataTracker tracker = new EmsgMetadataTracker(emitter, player);

        player.prepareSource(dash(server.url("/a.mpd")));
        waitFor(() -> !events.isEmpty());
        // The manifest event is reported exactly once, at 12.5 s.
        assertEquals(Collections.singletonList(emsg(12.5)), events);

        events.clear();
        // Preparing the same manifest again reports nothing, since the tracker already reported
        // this event.
        prepareDash();
        assertTrue(events.isEmpty());

        // After a SourceUnloadedEvent the tracker reports the same event again on the next
        // prepare.
        emitter.emit(new SourceUnloadedEvent());
        shadowOf(Looper.getMainLooper()).idle();
        player.prepareSource(dash(server.url("/a.mpd")));
        waitFor(() -> !events.isEmpty());
        assertEquals(Collections.singletonList(emsg(12.5)), events);
        tracker.release();
    }

    @Test
    public void timedMetadataIsRelayedWithItsTimeAndNotTwiceWhenTheManifestHadIt() throws Exception {
        server.files.put("/a.mpd", MPD);
        EmsgMetadataTracker tracker = new EmsgMetadataTracker(emitter, player);
        player.prepareSource(dash(server.url("/a.mpd")));
        waitFor(() -> !events.isEmpty());
        events.clear();
        // An array lets the lambda read a flag that the test switches off later.
        boolean[] relaying = {true};
        TimedMetadataRelay relay = new TimedMetadataRelay(() -> relaying[0], emitter, tracker, timeService);
        // Has the same scheme, value, duration, id and body as the manifest event.
        com.google.android.exoplayer2.metadata.Metadata inBand = new com.google.android.exoplayer2.metadata.Metadata(
                new com.google.android.exoplayer2.metadata.emsg.EventMessage("urn:test", "1", 5000, 7, "hello".getBytes(StandardCharsets.UTF_8)));
        // A second message with a different value and id, zero duration and an empty body.
        com.google.android.exoplayer2.metadata.Metadata untimed = new com.google.android.exoplayer2.metadata.Metadata(
                new com.google.android.exoplayer2.metadata.emsg.EventMessage("urn:test", "2", 0, 8, new byte[0]));

        // The result is three events: a parsed event at 4.0 and a fired event for the in-band
        // message, which keeps the 4.0 time. The untimed message is fired stamped with the current
        // time of 9.0. The call at 12.5, which matches the manifest event already reported, adds
        // nothing, and neither does the call made after relaying is switched off.
        relay.onTimedMetadata(inBand, 12.5);
        relay.onTimedMetadata(inBand, 4.0);
        relay.onMetadata(inBand);
        relay.onMetadata(untimed);
        relaying[0] = false;
        relay.onMetadata(inBand);
        // Delivers the posted events before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, events.size());
        assertEquals(emsg(4.0), events.get(0));
        assertEquals(new MetadataEvent(emsg(4.0).getMetadata(), "EMSG"), events.get(1));
        assertEquals(9.0, ((MetadataEvent) events.get(2)).getMetadata().getStartTime(), 0);
    }

    @Test
    public void scteTagsOfAnHlsPlaylistAreAnnouncedAndFireWhenPlaybackReachesThem() throws Exception {
        server.files.put("/master.m3u8", "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360\nmedia.m3u8\n");
        // One 10 s segment comes before the CUE-OUT tag with 30, so the cue is placed at 10 s with
        // a 30,000 ms duration.
        server.files.put("/media.m3u8", "#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10,\ns1.ts\n#EXT-X-CUE-OUT:30\n"
                + "#EXTINF:10,\ns2.ts\n#EXTINF:10,\ns3.ts\n#EXT-X-ENDLIST\n");
        EmsgMetadataTracker tracker = new EmsgMetadataTracker(emitter, player);
        ScteCueRelay relay = new ScteCueRelay(handler, emitter, player, new TimedEventSchedule<ScteTag>(), tracker, timeService);
        // The relay is started and told of the source before the player is prepared.
        relay.start();
        emitter.emit(new SourceLoadEvent(new SourceItem(server.url("/master.m3u8"))));

        player.prepareSource(hls(server.url("/master.m3u8")));
        waitFor(() -> !events.isEmpty());
        // The first event is the announcement of the cue, made when the playlist is parsed.
        MetadataParsedEvent parsed = (MetadataParsedEvent) events.get(0);
        assertEquals("SCTE", parsed.getType());
        assertEquals(10.0, parsed.getMetadata().getStartTime(), 0);
        assertEquals("#EXT-X-CUE-OUT", parsed.getMetadata().getEntries().get(0).getSchemeIdUri());
        assertEquals(Long.valueOf(30_000), parsed.getMetadata().getEntries().get(0).getDurationMs());

        player.setPlayWhenReady(true);
        // Time events drive firing; at 0 nothing is due yet.
        emitter.emit(new TimeChangedEvent(0));
        shadowOf(Looper.getMainLooper()).idle();
        // Advances the looper 250 ms at a time, at most 60 rounds or 15 s, until playback passes
        // 11 s, beyond the cue at 10 s.
        for (int i = 0; i < 60 && player.getCurrentPosition() < 11_000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        // Reporting 11 s makes the cue at 10 s due, so it fires as a MetadataEvent carrying the
        // announced metadata.
        emitter.emit(new TimeChangedEvent(11));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, events.size());
        assertEquals(new MetadataEvent(parsed.getMetadata(), "SCTE"), events.get(1));
        relay.stop();
    }
}
