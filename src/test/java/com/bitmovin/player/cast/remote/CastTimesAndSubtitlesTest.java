/*
 * Checks the times and subtitles reported while casting, which come from two sources: the
 * receiver's media status and its JSON state messages on the custom namespace. setUp starts the
 * config, the custom-channel messaging service and the attached tracker, then the latency
 * controller and subtitle service on the public emitter. It then opens a session and announces
 * CastStartedEvent. Tests load media through the session's RemoteMediaClient or make the device
 * send a message, idle the main looper, and assert the values the services report.
 * CastStoppedEvent clears both services.
 */
package com.bitmovin.player.cast.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.bitmovin.player.api.event.data.CastStartedEvent;
import com.bitmovin.player.api.event.data.CastStoppedEvent;
import com.bitmovin.player.api.event.data.SubtitleChangedEvent;
import com.bitmovin.player.cast.BitmovinCastManager;
import com.bitmovin.player.config.service.PlayerConfigService;
import com.bitmovin.player.config.track.SubtitleTrack;
import com.bitmovin.player.events.bus.EventDispatcher;
import com.bitmovin.player.service.latency.CastLiveLatencyController;
import com.bitmovin.player.service.subtitle.CastSubtitleService;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaSeekOptions;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import castdevice.ReceiverDevice;

/**
 * The times and subtitles of the player while casting, from the receiver's media status and from
 * the receiver application's own state messages.
 */
@RunWith(RobolectricTestRunner.class)
public class CastTimesAndSubtitlesTest {
    /**
     * The channel the device both records outgoing calls under and uses to send the receiver's own
     * messages.
     */
    private static final String NAMESPACE = "urn:x-cast:com.example.player.cast2";

    private final Application app = RuntimeEnvironment.getApplication();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final EventDispatcher castEmitter = new EventDispatcher(mainHandler);
    private final EventDispatcher publicEmitter = new EventDispatcher(mainHandler);
    private final PlayerConfigService config = new PlayerConfigService(app, publicEmitter);
    private final ReceiverDevice device = new ReceiverDevice("Living room");
    private final List<SubtitleChangedEvent> changes = new ArrayList<>();
    private CustomChannelMessagingService messaging;
    private CastStateTracker tracker;
    private CastLiveLatencyController times;
    private CastSubtitleService subtitles;
    private CastSession session;

    @Before
    public void castToTheDevice() {
        BitmovinCastManager.initialize();
        BitmovinCastManager.getInstance().updateContext(app);
        CastContext castContext = CastContext.getSharedInstance(app);
        // Started before the messaging service and the latency controller, which are both built on
        // it.
        config.start();
        messaging = new CustomChannelMessagingService(castContext, mainHandler, castEmitter, config);
        messaging.start();
        tracker = new CastStateTracker(castContext, castEmitter, publicEmitter, mainHandler);
        tracker.attach$sky_portal();
        times = new CastLiveLatencyController(messaging, publicEmitter, config);
        times.start();
        subtitles = new CastSubtitleService(messaging, publicEmitter);
        subtitles.start();
        publicEmitter.addListener(SubtitleChangedEvent.class, changes::add);
        session = castContext.getSessionManager().startSession(device);
        publicEmitter.emit(new CastStartedEvent("Living room"));
    }

    @After
    public void stop() {
        subtitles.stop();
        times.stop();
        messaging.stop();
    }

    private void load(MediaInfo.Builder media) {
        // Autoplay makes progress advance while the looper clock is moved forward.
        session.getRemoteMediaClient().load(media.build(), new MediaLoadOptions.Builder().setAutoplay(true).build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MediaTrack text(long id, String language) {
        // Name and language both carry the language code.
        return new MediaTrack.Builder(id, MediaTrack.TYPE_TEXT).setName(language).setLanguage(language).build();
    }

    @Test
    public void subtitlesAreTheReceiversAndChangeWhenItReportsTheChange() {
        load(new MediaInfo.Builder("https://cdn.test/match.mpd").setMediaTracks(List.of(text(1, "en"), text(2, "de"))));
        SubtitleTrack[] tracks = subtitles.getAvailableSubtitles();
        // Subtitle ids are taken from the MediaTrack ids, with an "off" entry appended; "off" is
        // active right after load.
        assertEquals(List.of("1", "2", "off"), Arrays.stream(tracks).map(SubtitleTrack::getId).collect(Collectors.toList()));
        assertEquals("off", subtitles.getSubtitle().getId());

        // Two calls in a row record only one message, carrying "2"; the selection itself does not
        // change until the receiver reports it.
        subtitles.setSubtitle("2");
        subtitles.setSubtitle("off");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("{\"type\":1,\"data\":{\"method\":\"setSubtitle\",\"args\":[\"2\"]}}"),
                device.getMessages(NAMESPACE));

        // Once the device reports track 2 as active, the selection becomes the same track object
        // from the earlier list. The change event then runs from the "off" entry to that track.
        device.setActiveTrackIds(new long[]{2});
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(tracks[1], subtitles.getSubtitle());
        SubtitleChangedEvent last = changes.get(changes.size() - 1);
        assertSame(tracks[2], last.getOldSubtitleTrack());
        assertSame(tracks[1], last.getNewSubtitleTrack());

        publicEmitter.emit(new CastStoppedEvent());
        // Stopping the cast empties the list and clears the selection.
        assertEquals(0, subtitles.getAvailableSubtitles().length);
        assertNull(subtitles.getSubtitle());
    }

    @Test
    public void timesComeFromTheMediaStatusOrTheReceiversStateAndLiveTimesAreBehindTheEdge() {
        // 600_000 ms becomes 600.0 s; after 3 s of autoplay the current time is 3.0, and on-demand
        // media has no time shift.
        device.setStreamDuration(600_000);
        load(new MediaInfo.Builder("https://cdn.test/match.mpd"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(3.0, times.getCurrentTime(), 0.0);
        assertEquals(600.0, times.getDuration(), 0.0);
        assertEquals(0.0, times.getTimeShift(), 0.0);

        // A state message with code 0 takes precedence over the media status: current time 12.5
        // and duration 100.0.
        device.sendMessage(NAMESPACE, "{\"code\":0,\"value\":{\"getCurrentTime\":12.5,\"getDuration\":100.0}}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(12.5, times.getCurrentTime(), 0.0);
        assertEquals(100.0, times.getDuration(), 0.0);

        device.setStreamDuration(-1);
        load(new MediaInfo.Builder("https://cdn.test/live.mpd"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // After 60 s live, this seeks back to 30 s. Half a second later the edge is at about 60.5
        // s and the position at about 30.5 s. That gives a time shift of -30 and a latency of 30,
        // and the maximum shift covers the whole 60.5 s behind the edge. The 0.6 tolerance absorbs
        // that half second.
        session.getRemoteMediaClient().seek(new MediaSeekOptions.Builder().setPosition(30_000).build());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(Double.isInfinite(times.getDuration()));
        assertEquals(-30.0, times.getTimeShift(), 0.6);
        assertEquals(30.0, times.getLatency(), 0.6);
        assertEquals(-60.5, times.getMaxTimeShift(), 0.6);

        publicEmitter.emit(new CastStoppedEvent());
        // Stopping the cast resets the current time to zero.
        assertEquals(0.0, times.getCurrentTime(), 0.0);
    }
}
