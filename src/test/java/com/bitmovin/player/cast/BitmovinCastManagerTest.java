/*
 * Tests the process-wide cast manager singleton against the cast framework under Robolectric, with
 * a ReceiverDevice acting as the receiver. Every test initializes the manager with its defaults
 * and passes it the application context. Because the singleton outlives each test, message
 * callbacks are removed afterwards. Messages from the device arrive through the main looper, so
 * tests idle it before asserting.
 */
package com.bitmovin.player.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.framework.CastContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import castdevice.ReceiverDevice;

@RunWith(RobolectricTestRunner.class)
public class BitmovinCastManagerTest {
    /**
     * The namespace the manager reports after a no-argument initialize. Messages the device sends
     * on any other namespace are not passed to callbacks.
     */
    private static final String NAMESPACE = "urn:x-cast:com.example.player.cast2";

    private final Application app = RuntimeEnvironment.getApplication();
    private final ReceiverDevice device = new ReceiverDevice("Living room");
    /**
     * Both callbacks append here in arrival order, so one list shows how their calls interleave.
     */
    private final List<String> received = new ArrayList<>();
    /**
     * Includes the sender's friendly name to show that the callback receives the device that sent
     * the message.
     */
    private final Cast.MessageReceivedCallback first = (castDevice, namespace, message) ->
            received.add("first " + castDevice.getFriendlyName() + " " + message);
    private final Cast.MessageReceivedCallback second = (castDevice, namespace, message) ->
            received.add("second " + message);
    private BitmovinCastManager manager;

    @Before
    public void startTheApp() {
        // This runs before every test. As the first test shows, later initialize calls do not
        // replace the first configuration.
        BitmovinCastManager.initialize();
        manager = BitmovinCastManager.getInstance();
        manager.updateContext(app);
    }

    /**
     * Both callbacks are removed even when a test never added one. These tests pass only because
     * removing an absent callback does not throw.
     */
    @After
    public void removeCallbacks() {
        manager.removeMessageReceivedCallback(first);
        manager.removeMessageReceivedCallback(second);
    }

    @Test
    public void theFirstInitializationWinsWithTheReceiverDefaults() {
        // A second initialize with other values is ignored. The V2 defaults stay, and the
        // framework's CastOptions carry the same receiver id, so the manager configured the shared
        // CastContext.
        BitmovinCastManager.initialize("other-app", GoogleCastReceiverVersion.V3, "urn:x-cast:other");

        assertEquals(GoogleCastReceiverVersion.V2, manager.getGoogleCastReceiverVersion());
        assertEquals(NAMESPACE, manager.getMessageNamespace());
        assertEquals("<CAST_RECEIVER_APP_ID_V2>", manager.getApplicationId());
        assertEquals("<CAST_RECEIVER_APP_ID_V2>",
                CastContext.getSharedInstance(app).getCastOptions().getReceiverApplicationId());
    }

    @Test
    public void receiverMessagesReachEveryCallbackUntilItIsRemoved() {
        manager.addMessageReceivedCallback(first);
        manager.addMessageReceivedCallback(second);
        CastContext.getSharedInstance(app).getSessionManager().startSession(device);

        device.sendMessage(NAMESPACE, "one");
        // Delivery is posted to the main looper, so nothing reaches the callbacks until it is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
        manager.removeMessageReceivedCallback(first);
        device.sendMessage(NAMESPACE, "two");
        device.sendMessage("urn:x-cast:elsewhere", "three");
        shadowOf(Looper.getMainLooper()).idle();

        // "one" reaches both callbacks in the order they were added. After first is removed, "two"
        // reaches only second, and "three" on a foreign namespace reaches neither.
        assertEquals(List.of("first Living room one", "second one", "second two"), received);
    }

    @Test
    public void aSessionConnectedBeforeUpdateContextIsListenedToAsWell() {
        // The session is already connected when updateContext runs, and the manager still attaches
        // to it. Without that, "hello" would reach no callback.
        CastContext.getSharedInstance(app).getSessionManager().startSession(device);
        manager.addMessageReceivedCallback(second);

        manager.updateContext(app);
        device.sendMessage(NAMESPACE, "hello");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("second hello"), received);
    }

    @Test
    public void theCastStateFollowsDevicesAndSessions() {
        CastContext castContext = CastContext.getSharedInstance(app);
        assertFalse(manager.isCastAvailable());

        // A discovered device makes cast available, but only a started session makes it connected.
        castContext.deviceFound(device);
        assertTrue(manager.isCastAvailable());
        assertFalse(manager.isConnected());

        castContext.getSessionManager().startSession(device);
        assertTrue(manager.isConnected());

        // Disconnecting ends the session on the device as well. Availability remains because the
        // device is still known.
        manager.disconnect();
        assertFalse(manager.isConnected());
        assertFalse(device.isConnected());
        assertTrue(manager.isCastAvailable());
    }

    @Test
    public void messagesGoToTheConnectedReceiverOnly() {
        // Without a session, sending fails and returns false instead of throwing.
        assertFalse(manager.sendMessage("early"));

        CastContext.getSharedInstance(app).getSessionManager().startSession(device);
        assertTrue(manager.sendMessage("{\"stream\":1}"));
        assertTrue(manager.sendMessage("{\"stream\":2}", "urn:x-cast:com.google.cast.media2"));
        // The metadata is wrapped in a type-2 envelope on the default namespace. That is why it
        // shows up after the first plain message.
        assertTrue(manager.sendMetadata(Collections.singletonMap("title", "Match")));

        assertEquals(List.of("{\"stream\":1}", "{\"type\":2,\"metadata\":{\"title\":\"Match\"}}"),
                device.getMessages(NAMESPACE));
        assertEquals(List.of("{\"stream\":2}"), device.getMessages("urn:x-cast:com.google.cast.media2"));
    }

    /**
     * A null message is rejected even though no session is connected, so the argument check comes
     * before the session check.
     */
    @Test(expected = IllegalArgumentException.class)
    public void aMissingMessageIsRejected() {
        manager.sendMessage(null, NAMESPACE);
    }
}
