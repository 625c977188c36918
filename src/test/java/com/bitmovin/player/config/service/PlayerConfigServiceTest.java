/*
 * Tests PlayerConfigService wired to an EventDispatcher on the main looper. Every new player or
 * source configuration is announced as a ConfigurationUpdatedEvent. Codec priorities and tunneling
 * are derived from the current configuration and its source item. Device info joins a device label
 * with the SDK level. The service keeps the player configuration it is given and attaches later
 * source configurations to that same object, so its getters reflect changes made to that object
 * afterwards.
 */
package com.bitmovin.player.config.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.bitmovin.player.api.event.data.ConfigurationUpdatedEvent;
import com.bitmovin.player.api.event.listener.OnConfigurationUpdatedListener;
import com.bitmovin.player.config.PlayerConfiguration;
import com.bitmovin.player.config.media.SourceConfiguration;
import com.bitmovin.player.config.media.SourceItem;
import com.bitmovin.player.config.vr.VRConfiguration;
import com.bitmovin.player.events.bus.EventDispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerConfigServiceTest {
    /**
     * The event test reads its list without idling the main looper, so configuration events have
     * been delivered by the time the setters return.
     */
    private final EventDispatcher eventBus = new EventDispatcher(new Handler(Looper.getMainLooper()));
    private final PlayerConfigService service = new PlayerConfigService(RuntimeEnvironment.getApplication(), eventBus);

    @Test
    public void everyNewConfigurationIsAnnouncedOnTheEventBus() {
        List<ConfigurationUpdatedEvent> events = new ArrayList<>();
        // The cast gives the method reference its target type, OnConfigurationUpdatedListener.
        eventBus.addListener((OnConfigurationUpdatedListener) events::add);
        PlayerConfiguration configuration = new PlayerConfiguration();

        service.setPlayerConfiguration(configuration);
        // Setting only a source configuration still emits an event. That event carries the earlier
        // player configuration, which now holds the new source configuration.
        service.setSourceConfiguration(new SourceConfiguration());

        assertEquals(2, events.size());
        assertSame(configuration, events.get(0).getConfiguration());
        assertSame(configuration, events.get(1).getConfiguration());
        assertSame(service.getSourceConfiguration(), configuration.getSourceConfiguration());
    }

    @Test
    public void codecPrioritiesComeFromTheSourceItemBeforeThePlaybackConfiguration() {
        PlayerConfiguration configuration = new PlayerConfiguration();
        configuration.getPlaybackConfiguration().setVideoCodecPriority(new String[]{"avc"});
        configuration.getPlaybackConfiguration().setAudioCodecPriority(new String[]{"mp4a"});
        service.setPlayerConfiguration(configuration);
        // With no source item yet, the playback configuration's list is used.
        assertArrayEquals(new String[]{"avc"}, service.getVideoCodecPriority());

        SourceItem item = new SourceItem("https://cdn.test/movie.mpd");
        item.setVideoCodecPriority(new String[]{"hevc", "avc"});
        item.setAudioCodecPriority(new String[]{"ec-3"});
        SourceConfiguration sourceConfiguration = new SourceConfiguration();
        sourceConfiguration.addSourceItem(item);
        service.setSourceConfiguration(sourceConfiguration);

        // Once the source item has its own lists, they take precedence over the playback
        // configuration's: {hevc, avc} replaces {avc}, and {ec-3} replaces {mp4a}.
        assertArrayEquals(new String[]{"hevc", "avc"}, service.getVideoCodecPriority());
        assertArrayEquals(new String[]{"ec-3"}, service.getAudioCodecPriority());
    }

    @Test
    public void tunnelingNeedsTheSettingAndASourceThatIsNotVr() {
        PlayerConfiguration configuration = new PlayerConfiguration();
        configuration.getPlaybackConfiguration().setTunneledPlaybackEnabled(true);
        SourceItem item = new SourceItem("https://cdn.test/movie.mpd");
        SourceConfiguration sourceConfiguration = new SourceConfiguration();
        sourceConfiguration.addSourceItem(item);
        configuration.setSourceConfiguration(sourceConfiguration);
        service.setPlayerConfiguration(configuration);
        // The setting is on, but the assertion expects false while the item has no VR
        // configuration.
        assertFalse(service.isTunnelingEnabled());

        item.setVrConfiguration(new VRConfiguration());
        // Adding a VR configuration to the same item flips the result even though nothing new is
        // handed to the service, so the service reads the item on every call.
        assertTrue(service.isTunnelingEnabled());
        configuration.getPlaybackConfiguration().setTunneledPlaybackEnabled(false);
        // Turning the setting off makes the result false again, with the VR configuration still
        // set.
        assertFalse(service.isTunnelingEnabled());
    }

    @Test
    public void deviceInfoNamesTheDeviceTypeAndTheAndroidVersion() {
        // The expected value depends on the runtime: a fixed prefix, a colon, then the SDK level
        // that Robolectric emulates.
        assertEquals("generic:" + Build.VERSION.SDK_INT, service.getDeviceInfo());
    }
}
