/*
 * Exercises the EventDispatcher's listener bookkeeping and delivery on the Robolectric main
 * looper. Listeners are registered as typed listener objects, as Java listeners keyed by class, or
 * as Kotlin functions keyed by KClass. Each test registers listeners that write into the shared
 * calls list, emits events, and asserts which names were recorded and in what order. The cases
 * cover ordering with listeners added last, internal listener filters, the three removal paths and
 * one-shot listeners. They also cover listener changes made during delivery, a failing listener
 * whose error is re-thrown on the main looper, and rejection of a listener with no known event
 * type.
 */
package com.bitmovin.player.events.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.bitmovin.player.api.event.data.BitmovinPlayerEvent;
import com.bitmovin.player.api.event.data.PausedEvent;
import com.bitmovin.player.api.event.data.PlayEvent;
import com.bitmovin.player.api.event.data.PlayingEvent;
import com.bitmovin.player.api.event.listener.EventListener;
import com.bitmovin.player.api.event.listener.OnPausedListener;
import com.bitmovin.player.api.event.listener.OnPlayListener;
import com.bitmovin.player.event.PlayerEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.reflect.KClass;

@RunWith(RobolectricTestRunner.class)
public class EventDispatcherTest {
    /**
     * JUnit builds a new instance per test, so every test starts with no listeners; listener
     * errors are posted to this main-looper handler, as the failing-listener test shows.
     */
    private final EventEmitter emitter = new EventDispatcher(new Handler(Looper.getMainLooper()));
    /**
     * Names appended by listeners in the order they ran; each test asserts against it.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * Converts a Java class into the KClass key that the typed-listener methods take.
     */
    private static <E extends BitmovinPlayerEvent> KClass<E> k(Class<E> type) {
        return kotlin.jvm.JvmClassMappingKt.getKotlinClass(type);
    }

    /**
     * Returns a listener that ignores its event and records only its name, so order checks do not
     * depend on event contents.
     */
    private <E extends BitmovinPlayerEvent> Function1<E, Unit> record(String name) {
        return event -> {
            calls.add(name);
            return Unit.INSTANCE;
        };
    }

    @Test
    public void listenerObjectsGetTheirOwnEventClassWithATimestamp() {
        List<PlayEvent> received = new ArrayList<>();
        // The cast picks the listener interface, which decides the event class delivered; the
        // PlayingEvent emitted below therefore never reaches this list.
        emitter.addListener((OnPlayListener) received::add);
        emitter.addListener((OnPausedListener) event -> calls.add("paused"));

        emitter.emit(new PlayingEvent(1.0));
        emitter.emit(new PlayEvent(2.0));

        assertEquals(1, received.size());
        assertEquals(2.0, received.get(0).getTime(), 0.0);
        // The event carries a positive timestamp although the test set only its time.
        assertTrue(received.get(0).getTimestamp() > 0);
        assertTrue(calls.isEmpty());
    }

    @Test
    public void listenersRunInRegistrationOrderAndLastOnesAfterTheOthers() {
        // Registered first but through addTypedListenerLast, so it still runs after both ordinary
        // listeners, which run in registration order.
        emitter.addTypedListenerLast(k(PlayEvent.class), record("last"));
        emitter.addTypedListener(k(PlayEvent.class), record("first"));
        emitter.addTypedListener(k(PlayEvent.class), record("second"));

        emitter.emit(new PlayEvent(0.0));

        assertEquals(List.of("first", "second", "last"), calls);
    }

    @Test
    public void predicatesMuteTheLastListenersUntilCleared() {
        emitter.addTypedListenerLast(k(PlayEvent.class), record("internal"));
        emitter.addTypedListener(k(PlayEvent.class), record("external"));
        // Returns false for PlayEvent; while installed, the listener added with
        // addTypedListenerLast is skipped for that type and the ordinary one still runs, giving
        // one external call, then external and internal after removal.
        Function1<KClass<? extends BitmovinPlayerEvent>, Boolean> notPlay = type -> !type.equals(k(PlayEvent.class));

        emitter.addInternalListenerFilter(notPlay);
        emitter.emit(new PlayEvent(0.0));
        emitter.removeInternalListenerFilter(notPlay);
        emitter.emit(new PlayEvent(0.0));

        assertEquals(List.of("external", "external", "internal"), calls);
    }

    @Test
    public void listenersAreRemovedByObjectByJavaListenerAndEverywhere() {
        OnPlayListener listener = event -> calls.add("object");
        PlayerEventListener<PlayEvent> javaListener = event -> calls.add("java");
        // One function registered for two event types; removeGlobalListener drops it from both,
        // which the PausedEvent emit verifies.
        Function1<BitmovinPlayerEvent, Unit> global = record("global");
        emitter.addListener(listener);
        emitter.addListener(PlayEvent.class, javaListener);
        emitter.addTypedListener(k(PlayEvent.class), global);
        emitter.addTypedListener(k(PausedEvent.class), global);

        emitter.removeListener(listener);
        emitter.removeListener(PlayEvent.class, javaListener);
        emitter.removeGlobalListener(global);
        emitter.emit(new PlayEvent(0.0));
        emitter.emit(new PausedEvent(0.0));

        assertTrue(calls.isEmpty());
    }

    @Test
    public void aOnceListenerRunsForOneEventOnly() {
        emitter.addListenerOnce((OnPlayListener) event -> calls.add("once"));

        emitter.emit(new PlayEvent(0.0));
        emitter.emit(new PlayEvent(0.0));

        assertEquals(List.of("once"), calls);
    }

    @Test
    public void aListenerMayChangeTheListenersWhileAnEventIsDelivered() {
        // A one-element array lets the lambda refer to itself when removing itself.
        OnPlayListener[] self = new OnPlayListener[1];
        self[0] = event -> {
            calls.add("self");
            emitter.removeListener(self[0]);
            emitter.addListener((OnPausedListener) paused -> calls.add("added"));
        };
        // The first emit removes this listener and adds a paused listener while delivery is in
        // progress. The second play emit then reaches nobody, and the paused emit reaches only the
        // new listener, so the calls are exactly self then added.
        emitter.addListener(self[0]);

        emitter.emit(new PlayEvent(0.0));
        emitter.emit(new PlayEvent(0.0));
        emitter.emit(new PausedEvent(0.0));

        assertEquals(List.of("self", "added"), calls);
    }

    @Test
    public void aFailingListenerDoesNotStopTheOthersAndItsErrorReachesTheMainThread() {
        // This listener throws; the dispatcher still calls the next one and re-throws the error
        // later through the main looper handler.
        emitter.addTypedListener(k(PlayEvent.class), event -> {
            throw new IllegalStateException("listener failed");
        });
        emitter.addTypedListener(k(PlayEvent.class), record("after"));

        emitter.emit(new PlayEvent(0.0));

        assertEquals(List.of("after"), calls);
        // Idling the looper runs the posted task that throws the listener's exception with its
        // message unchanged.
        IllegalStateException error = assertThrows(IllegalStateException.class, () -> shadowOf(Looper.getMainLooper()).idle());
        assertEquals("listener failed", error.getMessage());
    }

    @Test
    public void aListenerOfNoKnownTypeIsRejected() {
        // An anonymous bare EventListener implements no specific listener interface, so
        // addListener cannot map it to an event class and throws.
        assertThrows(Exception.class, () -> emitter.addListener(new EventListener<PlayEvent>() { }));
    }
}
