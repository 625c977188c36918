/*
 * Checks that audio tracks and video qualities are fetched from the receiver application, selected
 * and reported over the custom namespace. Incoming JSON carries a code: 0 for state, 1 for events,
 * 2 for function return values. Outgoing calls are type 1 with a method name and an argument list.
 * setUp starts a session, then stores a source with an audio labeler in the config before starting
 * it. It then starts the messaging service, the audio manager and the video controller, and
 * records the public events they publish. Tests feed receiver messages, idle the main looper, and
 * assert the calls sent, the lists and selections, and the published events.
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

import com.bitmovin.player.api.event.data.AudioAddedEvent;
import com.bitmovin.player.api.event.data.AudioChangedEvent;
import com.bitmovin.player.api.event.data.AudioRemovedEvent;
import com.bitmovin.player.api.event.data.BitmovinPlayerEvent;
import com.bitmovin.player.api.event.data.CastStoppedEvent;
import com.bitmovin.player.api.event.data.SourceUnloadedEvent;
import com.bitmovin.player.api.event.data.VideoQualityChangedEvent;
import com.bitmovin.player.audio.CastAudioTrackManager;
import com.bitmovin.player.cast.BitmovinCastManager;
import com.bitmovin.player.config.labeling.LabelingConfiguration;
import com.bitmovin.player.config.media.SourceConfiguration;
import com.bitmovin.player.config.media.SourceItem;
import com.bitmovin.player.config.quality.VideoQuality;
import com.bitmovin.player.config.service.PlayerConfigService;
import com.bitmovin.player.config.track.AudioTrack;
import com.bitmovin.player.events.bus.EventDispatcher;
import com.bitmovin.player.latency.LiveLatencyController;
import com.bitmovin.player.quality.video.RemoteVideoQualityController;
import com.bitmovin.player.quality.video.VideoQualityController;
import com.google.android.gms.cast.framework.CastContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import castdevice.ReceiverDevice;

/**
 * The custom-namespace path: audio tracks and video qualities are requested from and reported by
 * the receiver application through the messaging service.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteSelectionTest {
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
    /**
     * Holds AudioAdded, AudioRemoved, AudioChanged and VideoQualityChanged events in arrival
     * order; the tests index into it.
     */
    private final List<BitmovinPlayerEvent> published = new ArrayList<>();
    /**
     * A dynamic proxy whose every method answers false, handed to the audio manager in place of a
     * real latency controller.
     */
    private final LiveLatencyController stoppedClock = (LiveLatencyController) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[]{LiveLatencyController.class}, (proxy, method, args) -> false);
    private CustomChannelMessagingService messaging;
    private CastAudioTrackManager audio;
    private RemoteVideoQualityController video;

    @Before
    public void castToTheDevice() {
        BitmovinCastManager.initialize();
        BitmovinCastManager.getInstance().updateContext(app);
        CastContext castContext = CastContext.getSharedInstance(app);
        castContext.getSessionManager().startSession(device);

        SourceItem item = new SourceItem("https://cdn.test/match.mpd");
        LabelingConfiguration labels = new LabelingConfiguration();
        // The labeler renames German tracks and returns null otherwise, so the English track keeps
        // the receiver's "English" label while "Deutsch" becomes "German".
        labels.setAudioLabeler(track -> "de".equals(track.getLanguage()) ? "German" : null);
        item.setLabelingConfiguration(labels);
        SourceConfiguration sources = new SourceConfiguration();
        sources.addSourceItem(item);
        // The labeling reaches the services only through the config, so the source is stored
        // before the config starts.
        config.getPlayerConfiguration().setSourceConfiguration(sources);
        config.start();

        messaging = new CustomChannelMessagingService(castContext, mainHandler, castEmitter, config);
        messaging.start();
        audio = new CastAudioTrackManager(messaging, publicEmitter, config, stoppedClock);
        audio.start();
        video = new RemoteVideoQualityController(messaging, publicEmitter, config);
        video.start();
        publicEmitter.addListener(AudioAddedEvent.class, published::add);
        publicEmitter.addListener(AudioRemovedEvent.class, published::add);
        publicEmitter.addListener(AudioChangedEvent.class, published::add);
        publicEmitter.addListener(VideoQualityChangedEvent.class, published::add);
    }

    @After
    public void stop() {
        video.stop();
        audio.stop();
        messaging.stop();
    }

    private void receive(String message) {
        device.sendMessage(NAMESPACE, message);
        // Idling runs the handler dispatch, so the message has been handled before the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> sent() {
        return device.getMessages(NAMESPACE);
    }

    private static String call(String method, String args) {
        // Builds the exact JSON a call is recorded as. args is raw JSON text, so a string argument
        // must carry its own quotes, as in "\"de\"".
        return "{\"type\":1,\"data\":{\"method\":\"" + method + "\",\"args\":[" + args + "]}}";
    }

    private void receiveAudioTracks() {
        // A ready state makes the manager request getAvailableAudio; the code 2 reply then
        // delivers the two tracks.
        receive("{\"code\":0,\"value\":{\"isReady\":true}}");
        receive("{\"code\":2,\"value\":{\"function\":{\"type\":\"getAvailableAudio\"},\"returnValue\":["
                + "{\"id\":\"en\",\"label\":\"English\",\"language\":\"en\",\"roles\":[]},"
                + "{\"id\":\"de\",\"label\":\"Deutsch\",\"language\":\"de\",\"roles\":[]}]}}");
    }

    @Test
    public void audioTracksComeFromTheReceiverAndChangeWhenItReportsTheChange() {
        receiveAudioTracks();
        assertTrue(sent().contains(call("getAvailableAudio", "")));
        AudioTrack[] tracks = audio.getAvailableAudio();
        assertEquals(2, tracks.length);
        assertEquals("English", tracks[0].getLabel());
        assertEquals("German", tracks[1].getLabel());
        // One AudioAddedEvent per track.
        assertEquals(2, published.size());

        // "de" is sent to the receiver, but "fr" is not among the tracks and sends nothing. No
        // track is selected until the receiver reports one.
        audio.setAudio("de");
        audio.setAudio("fr");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(call("setAudio", "\"de\""), sent().get(sent().size() - 1));
        assertNull(audio.getAudio());

        // A state naming "de" as current selects the second track. The third published event
        // records the change from no track to that one.
        receive("{\"code\":0,\"value\":{\"isReady\":true,\"getAudio\":{\"id\":\"de\",\"roles\":[]}}}");
        assertSame(tracks[1], audio.getAudio());
        AudioChangedEvent changed = (AudioChangedEvent) published.get(2);
        assertNull(changed.getOldAudioTrack());
        assertSame(tracks[1], changed.getNewAudioTrack());
    }

    @Test
    public void aTrackTheReceiverRemovesLeavesTheListAndACastStopClearsIt() {
        receiveAudioTracks();

        // An onAudioRemoved event drops "en" from the list and publishes AudioRemovedEvent after
        // the two additions.
        receive("{\"code\":1,\"value\":{\"eventType\":\"onAudioRemoved\",\"event\":"
                + "{\"audioTrack\":{\"id\":\"en\",\"label\":\"English\",\"roles\":[]},\"time\":3.0}}}");
        assertEquals(1, audio.getAvailableAudio().length);
        assertEquals("de", audio.getAvailableAudio()[0].getId());
        assertTrue(published.get(2) instanceof AudioRemovedEvent);

        publicEmitter.emit(new CastStoppedEvent());
        // Stopping the cast empties the track list.
        assertEquals(0, audio.getAvailableAudio().length);
    }

    @Test
    public void videoQualitiesAreRequestedOnceReadyAndOnEachSourceLoad() {
        // A repeated ready state requests the qualities only once, while each onSourceLoaded
        // requests them again. That gives exactly two requests here.
        receive("{\"code\":0,\"value\":{\"isReady\":true}}");
        receive("{\"code\":0,\"value\":{\"isReady\":true}}");
        receive("{\"code\":1,\"value\":{\"eventType\":\"onSourceLoaded\",\"event\":{}}}");

        assertEquals(2, sent().stream().filter(call("getAvailableVideoQualities", "")::equals).count());
    }

    @Test
    public void theSelectedQualityChangesWhenTheReceiverReportsIt() {
        // The first quality carries a label; the second has none, so its id "1080" becomes its
        // label.
        receive("{\"code\":2,\"value\":{\"function\":{\"type\":\"getAvailableVideoQualities\"},\"returnValue\":["
                + "{\"id\":\"720\",\"label\":\"HD\",\"bitrate\":3000000,\"width\":1280,\"height\":720},"
                + "{\"id\":\"1080\",\"bitrate\":6000000,\"width\":1920,\"height\":1080}]}}");
        VideoQuality[] qualities = video.getAvailableVideoQualities();
        assertEquals(2, qualities.length);
        assertEquals("1080", qualities[1].getLabel());

        // The request is sent, but the selection stays AUTO_QUALITY until the receiver reports the
        // change.
        video.setVideoQuality("1080");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(call("setVideoQuality", "\"1080\""), sent().get(sent().size() - 1));
        assertSame(VideoQualityController.AUTO_QUALITY, video.getVideoQuality());

        // A change to "1080" selects that quality and publishes one event. "4k" matches no
        // quality, so it changes nothing and publishes nothing.
        receive("{\"code\":1,\"value\":{\"eventType\":\"onRemoteVideoQualityChanged\",\"event\":{\"targetQualityId\":\"1080\"}}}");
        receive("{\"code\":1,\"value\":{\"eventType\":\"onRemoteVideoQualityChanged\",\"event\":{\"targetQualityId\":\"4k\"}}}");
        assertSame(qualities[1], video.getVideoQuality());
        assertEquals(1, published.size());
        assertSame(qualities[1], ((VideoQualityChangedEvent) published.get(0)).getNewVideoQuality());

        // A target of "auto" returns the selection to AUTO_QUALITY.
        receive("{\"code\":1,\"value\":{\"eventType\":\"onRemoteVideoQualityChanged\",\"event\":"
                + "{\"sourceQualityId\":\"1080\",\"targetQualityId\":\"auto\"}}}");
        assertSame(VideoQualityController.AUTO_QUALITY, video.getVideoQuality());

        // Unloading the source empties the quality list.
        publicEmitter.emit(new SourceUnloadedEvent());
        assertEquals(0, video.getAvailableVideoQualities().length);
    }

    @Test
    public void malformedAndUnknownReceiverMessagesChangeNothing() {
        // Input that is not JSON, an unknown event type, an unknown function and an unknown code
        // are all ignored. No ready state ever arrives, so nothing is sent, no audio is listed and
        // nothing is published.
        receive("not json");
        receive("{\"code\":1,\"value\":{\"eventType\":\"onSomethingElse\",\"event\":{}}}");
        receive("{\"code\":2,\"value\":{\"function\":{\"type\":\"getSomethingElse\"},\"returnValue\":[]}}");
        receive("{\"code\":7}");

        assertTrue(sent().isEmpty());
        assertEquals(0, audio.getAvailableAudio().length);
        assertTrue(published.isEmpty());
    }
}
