/*
 * Runs the cast side of the player by hand: a custom-channel messaging service, a media loader and
 * a CastPlayer wired to a ReceiverDevice. Two dispatchers share the main looper. castEmitter
 * carries internal events such as PlayerStateEvent, and publicEmitter carries the public events
 * that are logged into published. The device records loads, playback commands and custom-channel
 * messages, and tests feed it receiver status JSON. Everything is delivered through the main
 * looper, so tests idle it after each step. Components start in setUp and stop in @After in
 * reverse order.
 */
package com.bitmovin.player.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.bitmovin.player.CastMediaLoader;
import com.bitmovin.player.api.event.data.BitmovinPlayerEvent;
import com.bitmovin.player.api.event.data.CastAvailableEvent;
import com.bitmovin.player.api.event.data.CastPausedEvent;
import com.bitmovin.player.api.event.data.CastPlaybackFinishedEvent;
import com.bitmovin.player.api.event.data.CastPlayingEvent;
import com.bitmovin.player.api.event.data.CastStartedEvent;
import com.bitmovin.player.api.event.data.MutedEvent;
import com.bitmovin.player.api.event.data.UnmutedEvent;
import com.bitmovin.player.buffer.CastBufferLevelProvider;
import com.bitmovin.player.cast.control.CastPlayer;
import com.bitmovin.player.cast.remote.CustomChannelMessagingService;
import com.bitmovin.player.cast.remote.CastStateTracker;
import com.bitmovin.player.config.CastConfiguration;
import com.bitmovin.player.config.media.SourceConfiguration;
import com.bitmovin.player.config.media.SourceItem;
import com.bitmovin.player.config.media.TimelineReferencePoint;
import com.bitmovin.player.config.service.PlayerConfigService;
import com.bitmovin.player.events.bus.EventDispatcher;
import com.bitmovin.player.model.MediaType;
import com.bitmovin.player.model.buffer.BufferType;
import com.bitmovin.player.services.cast.event.data.PlayerStateEvent;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import castdevice.ReceiverDevice;

/**
 * A cast session as the player runs it: the source is loaded on the receiver, the playback API
 * drives it, and the receiver's status and state come back.
 */
@RunWith(RobolectricTestRunner.class)
public class CastSessionTest {
    private static final String NAMESPACE = "urn:x-cast:com.example.player.cast2";

    private final Application app = RuntimeEnvironment.getApplication();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final EventDispatcher castEmitter = new EventDispatcher(mainHandler);
    private final EventDispatcher publicEmitter = new EventDispatcher(mainHandler);
    private final PlayerConfigService config = new PlayerConfigService(app, publicEmitter);
    private final ReceiverDevice device = new ReceiverDevice("Living room");
    /**
     * Simple class names of the six public event types, in the order they were emitted.
     */
    private final List<String> published = new ArrayList<>();
    private CastContext castContext;
    private CustomChannelMessagingService messaging;
    private CastMediaLoader loader;
    private CastPlayer playback;

    @Before
    public void setUpThePlayer() {
        BitmovinCastManager.initialize();
        BitmovinCastManager.getInstance().updateContext(app);
        castContext = CastContext.getSharedInstance(app);

        SourceConfiguration sources = new SourceConfiguration();
        sources.addSourceItem(new SourceItem("https://cdn.test/match.mpd"));
        // The source and the receiver stylesheet are configured before config.start() and before
        // any component reads them.
        config.getPlayerConfiguration().setSourceConfiguration(sources);
        CastConfiguration castConfiguration = new CastConfiguration();
        castConfiguration.setReceiverStylesheetUrl("https://cdn.test/receiver.css");
        config.getPlayerConfiguration().setCastConfiguration(castConfiguration);
        config.start();

        // Messaging must exist first, because the loader and the player are built on top of it.
        messaging = new CustomChannelMessagingService(castContext, mainHandler, castEmitter, config);
        messaging.start();
        loader = new CastMediaLoader(messaging, config);
        playback = new CastPlayer(castContext, messaging, loader, mainHandler, publicEmitter);
        playback.start();
        for (Class<? extends BitmovinPlayerEvent> type : List.of(CastAvailableEvent.class, CastPlayingEvent.class,
                CastPausedEvent.class, CastPlaybackFinishedEvent.class, MutedEvent.class, UnmutedEvent.class)) {
            publicEmitter.addListener(type, event -> published.add(event.getClass().getSimpleName()));
        }
    }

    @After
    public void stop() {
        playback.stop();
        messaging.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Besides starting the session, this publishes CastStartedEvent on the public emitter, so
     * components listening there see the cast start.
     */
    private CastSession startCasting() {
        CastSession session = castContext.getSessionManager().startSession(device);
        publicEmitter.emit(new CastStartedEvent("Living room"));
        return session;
    }

    /**
     * Sends on the custom namespace and idles, so all listeners have run by the time this returns.
     */
    private void receive(String message) {
        device.sendMessage(NAMESPACE, message);
        idle();
    }

    @Test
    public void aStartedSessionLoadsTheSourceOnTheReceiverAndFollowsItsStatus() throws Exception {
        List<PlayerStateEvent> states = new ArrayList<>();
        // The tracker turns receiver status into PlayerStateEvents on the cast emitter. These are
        // collected in states once it is attached.
        CastStateTracker tracker = new CastStateTracker(castContext, castEmitter, publicEmitter, mainHandler);
        castEmitter.addListener(PlayerStateEvent.class, states::add);
        tracker.attach$sky_portal();
        // 600000 ms, which the tracker reports as 600 s.
        device.setStreamDuration(600_000);
        CastSession session = startCasting();

        // This is the first load, so it is sent even though the final argument does not force it.
        loader.restart(session, true, 1f, 12.5, TimelineReferencePoint.START, false);
        idle();

        assertEquals(1, device.getLoads().size());
        JSONObject content = new JSONObject(device.getLoads().get(0).getContentId());
        assertEquals("https://cdn.test/match.mpd", content.getJSONObject("dashSource").getString("url"));
        assertEquals(12.5, content.getJSONObject("options").getDouble("startOffset"), 0.0);
        assertEquals("start", content.getJSONObject("options").getString("startOffsetTimelineReference"));
        // The first custom message is the type-2 receiver configuration carrying the stylesheet
        // URL from CastConfiguration.
        JSONObject receiverConfig = new JSONObject(device.getMessages(NAMESPACE).get(0));
        assertEquals(2, receiverConfig.getInt("type"));
        assertEquals("customReceiverConfig", receiverConfig.getJSONObject("data").getString("type"));
        assertEquals("https://cdn.test/receiver.css",
                receiverConfig.getJSONObject("data").getJSONObject("data").getString("receiverStylesheetUrl"));

        // Advancing the clock 3 s lets the receiver play. The last reported time is 12.5 + 3 =
        // 15.5 s at speed 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(tracker.getPlayerState().isPlaying());
        assertEquals(600.0, tracker.getPlayerState().getDurationSeconds(), 0.0);
        assertEquals(15.5, states.get(states.size() - 1).getPlayerState().getTimeSeconds(), 0.0);

        // The same source with another offset is not loaded again. Only the true force flag causes
        // the second load.
        loader.restart(session, true, 1f, 0.0, null, false);
        assertEquals(1, device.getLoads().size());
        loader.restart(session, true, 1f, 0.0, null, true);
        assertEquals(2, device.getLoads().size());
    }

    @Test
    public void playbackCommandsAndVolumeReachTheReceiver() {
        castContext.deviceFound(device);
        // Discovering a device publishes CastAvailableEvent.
        assertEquals(List.of("CastAvailableEvent"), published);
        startCasting();
        assertEquals(100, playback.getVolume());

        playback.setVolume(40);
        idle();
        // Volume is a percentage locally and a fraction on the receiver: 40 is sent as 0.4.
        assertEquals(40, playback.getVolume());
        playback.mute();
        idle();
        assertTrue(playback.isMuted());
        // Setting a volume while muted also unmutes. The device gets "volume 0.5" then "mute
        // false", and UnmutedEvent is published.
        playback.setVolume(50);
        idle();
        assertFalse(playback.isMuted());
        // Speed and time shift are not receiver commands. They go as type-1 method calls with
        // their arguments on the custom channel. The speed reads back as 2 right away.
        playback.setPlaybackSpeed(2f);
        playback.timeShift(-5.0);
        idle();

        assertEquals(List.of("volume 0.4", "mute true", "volume 0.5", "mute false"), device.getCommands());
        assertEquals(List.of("CastAvailableEvent", "MutedEvent", "UnmutedEvent"), published);
        assertEquals(List.of("{\"type\":1,\"data\":{\"method\":\"setPlaybackSpeed\",\"args\":[2.0]}}",
                "{\"type\":1,\"data\":{\"method\":\"timeShift\",\"args\":[-5.0]}}"), device.getMessages(NAMESPACE));
        assertEquals(2f, playback.getPlaybackSpeed(), 0f);
    }

    @Test
    public void theReceiversStateDrivesPlaybackEventsAndPlayRestartsEndedMedia() {
        CastSession session = startCasting();
        loader.restart(session, true, 1f, 0.0, null, false);
        idle();

        playback.pause();
        playback.seek(30.5);
        idle();
        // Each status message maps to one public event: isPlaying true to CastPlayingEvent, false
        // to CastPausedEvent, and hasEnded to CastPlaybackFinishedEvent.
        receive("{\"code\":0,\"value\":{\"isPlaying\":true}}");
        receive("{\"code\":0,\"value\":{\"isPlaying\":false}}");
        receive("{\"code\":0,\"value\":{\"isPlaying\":false,\"hasEnded\":true}}");
        // Playing after the media ended loads it again, which gives two loads.
        playback.play();
        idle();

        // The seek of 30.5 s is sent in milliseconds as 30500.
        assertEquals(List.of("pause", "seek 30500"), device.getCommands().subList(1, 3));
        // CastAvailableEvent appears without deviceFound, so starting the session is enough to
        // publish it.
        assertEquals(List.of("CastAvailableEvent", "CastPlayingEvent", "CastPausedEvent", "CastPlaybackFinishedEvent"),
                published);
        assertEquals(2, device.getLoads().size());
    }

    @Test
    public void bufferLevelsComeFromTheReceiversState() {
        CastBufferLevelProvider buffer = new CastBufferLevelProvider(messaging);
        buffer.start();
        startCasting();

        // The buffer provider takes its forward levels from the receiver's reported lengths.
        receive("{\"code\":0,\"value\":{\"getVideoBufferLength\":12.5,\"getAudioBufferLength\":8.0}}");
        buffer.preload();
        idle();

        assertEquals(12.5, buffer.getLevel(BufferType.FORWARD_DURATION, MediaType.VIDEO).getLevel(), 0.0);
        assertEquals(8.0, buffer.getLevel(BufferType.FORWARD_DURATION, MediaType.AUDIO).getLevel(), 0.0);
        // The receiver reports no backward level, so it reads as −1.
        assertEquals(-1.0, buffer.getLevel(BufferType.BACKWARD_DURATION, MediaType.VIDEO).getLevel(), 0.0);
        // Nothing was loaded, so no receiver configuration precedes it, and the preload call is
        // the first custom message.
        assertEquals("{\"type\":1,\"data\":{\"method\":\"preload\",\"args\":[]}}",
                device.getMessages(NAMESPACE).get(0));
        buffer.stop();
    }
}
