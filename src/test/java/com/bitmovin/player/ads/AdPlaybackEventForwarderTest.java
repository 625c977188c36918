/*
 * Feeds an AdPlaybackEventForwarder a sequence of ad-player callbacks and records which player
 * events it emits on an EventDispatcher bound to the main looper. Only Play, Playing, Paused and
 * TimeChanged events are listened for, so each is recorded by its simple class name. Seven
 * callbacks must yield exactly four events, in the order Play, Playing, TimeChanged, Paused. No
 * Playing event may appear until a Play event for the current ad has been emitted.
 */
package com.bitmovin.player.ads;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;

import com.bitmovin.player.api.event.data.BitmovinPlayerEvent;
import com.bitmovin.player.api.event.data.PausedEvent;
import com.bitmovin.player.api.event.data.PlayEvent;
import com.bitmovin.player.api.event.data.PlayingEvent;
import com.bitmovin.player.api.event.data.TimeChangedEvent;
import com.bitmovin.player.config.media.SourceItem;
import com.bitmovin.player.event.PlayerEventListener;
import com.bitmovin.player.events.bus.EventDispatcher;
import com.bitmovin.player.events.bus.EventEmitter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad player's callbacks, in the meaning the forwarder gives them, become player events.
 */
@RunWith(RobolectricTestRunner.class)
public class AdPlaybackEventForwarderTest {
    @Test
    public void playingIsReportedOnlyAfterAPlayOfTheCurrentAd() {
        EventEmitter emitter = new EventDispatcher(new Handler(Looper.getMainLooper()));
        // The dispatcher is started before any listener is added or any callback is fed.
        emitter.start();
        List<String> events = new ArrayList<>();
        // Recording the simple class name lets the final check compare event types in order,
        // regardless of their payloads.
        PlayerEventListener<BitmovinPlayerEvent> record = e -> events.add(e.getClass().getSimpleName());
        emitter.addListener(PlayEvent.class, record::onEvent);
        emitter.addListener(PlayingEvent.class, record::onEvent);
        emitter.addListener(PausedEvent.class, record::onEvent);
        emitter.addListener(TimeChangedEvent.class, record::onEvent);
        AdPlaybackEventForwarder forwarder = new AdPlaybackEventForwarder(emitter);

        forwarder.onAdVolumeChanged(0.0);
        forwarder.onAdSeeked(0.0);
        forwarder.onAdVolumeChanged(0.0);
        forwarder.onAdTimeUpdate(1.0, 10.0);
        forwarder.onAdProgress(1.0);
        forwarder.onAdSourceLoaded(new SourceItem("http://localhost:18480/media/harbour-1/manifest.mpd"));
        forwarder.onAdVolumeChanged(0.0);

        // Other event types the forwarder emits have no listener here, so only these four types
        // can appear in the list.
        assertEquals(List.of("PlayEvent", "PlayingEvent", "TimeChangedEvent", "PausedEvent"), events);
    }
}
