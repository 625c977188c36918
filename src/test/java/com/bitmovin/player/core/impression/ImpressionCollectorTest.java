/*
 * Tests that when the licence check fails, the impression collector emits no LicenseValidatedEvent
 * or ImpressionEvent and stores no validation time. The collector is wired to a started dispatcher
 * and config service, a preference file and an ImpressionTracker. A SourceLoadedEvent sets it off.
 */
package com.bitmovin.player.core.impression;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.bitmovin.player.analytics.impression.ImpressionTracker;
import com.bitmovin.player.api.event.data.BitmovinPlayerEvent;
import com.bitmovin.player.api.event.data.ImpressionEvent;
import com.bitmovin.player.api.event.data.LicenseValidatedEvent;
import com.bitmovin.player.api.event.data.SourceLoadedEvent;
import com.bitmovin.player.config.service.PlayerConfigService;
import com.bitmovin.player.event.PlayerEventListener;
import com.bitmovin.player.events.bus.EventDispatcher;
import com.bitmovin.player.util.TaskScheduler;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImpressionCollectorTest {
    @Test
    public void aRefusedLicenceValidationLetsNothingPass() throws Exception {
        EventDispatcher emitter = new EventDispatcher(new Handler(Looper.getMainLooper()));
        emitter.start();
        List<BitmovinPlayerEvent> passed = new ArrayList<>();
        emitter.addListener(LicenseValidatedEvent.class, (PlayerEventListener<LicenseValidatedEvent>) passed::add);
        emitter.addListener(ImpressionEvent.class, (PlayerEventListener<ImpressionEvent>) passed::add);
        PlayerConfigService config = new PlayerConfigService(RuntimeEnvironment.getApplication(), emitter);
        config.start();
        SharedPreferences preferences = RuntimeEnvironment.getApplication()
                .getSharedPreferences("impressions", Context.MODE_PRIVATE);
        ImpressionTracker tracker = new ImpressionTracker(new URL("https://licensing.player.example/impression"));
        ImpressionCollector collector = new ImpressionCollector(emitter, config, preferences, tracker, new TaskScheduler());
        collector.start();

        emitter.emit(new SourceLoadedEvent());
        // Sending straight to the configured licence URL returns false, which confirms that the
        // request fails in this environment.
        assertFalse(tracker.send(new URL(config.getLicenseUrl()), "request", 1000));
        // Twenty rounds advance the main looper's clock by 100 ms each, two seconds in all. The 20
        // ms real sleeps give any work on other threads time to run between rounds.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }

        // Neither event reached a listener, and no lastValidation entry was written.
        assertEquals(List.of(), passed);
        assertFalse(preferences.contains("lastValidation"));
    }
}
