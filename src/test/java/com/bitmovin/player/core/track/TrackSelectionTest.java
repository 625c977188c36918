/*
 * Checks that a TrackSelector built from the player configuration sorts formats by the codec
 * priority list for their track type, and that a TrackSelectionManager forwards configuration
 * updates to that selector only while it is started. One EventDispatcher is shared by the config
 * service and the manager. The test sets a video priority and checks the order, then emits a
 * ConfigurationUpdatedEvent and drains the main looper so the update is delivered. Finally it
 * stops the manager and shows that a later update no longer changes the selector.
 */
package com.bitmovin.player.core.track;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.bitmovin.player.api.event.data.ConfigurationUpdatedEvent;
import com.bitmovin.player.config.PlayerConfiguration;
import com.bitmovin.player.config.service.PlayerConfigService;
import com.bitmovin.player.core.deficiency.DeficiencyManager;
import com.bitmovin.player.core.trackselection.TrackSelectionManager;
import com.bitmovin.player.events.bus.EventDispatcher;
import com.bitmovin.player.events.bus.EventEmitter;
import com.bitmovin.player.util.TrackUtils;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The configured codec priorities order the formats, and reach the selector on each configuration update. */
@RunWith(RobolectricTestRunner.class)
public class TrackSelectionTest {
    /**
     * Uses the codec string as the format id too, so the assertions can compare orders as plain
     * lists of strings.
     */
    private static Format format(String codecs) {
        return new Format.Builder().setId(codecs).setCodecs(codecs).build();
    }

    /**
     * Keeps the order of the given list, so comparing two of these lists checks the order the
     * selector returned.
     */
    private static List<String> ids(List<Format> formats) {
        List<String> ids = new ArrayList<>();
        for (Format format : formats) {
            ids.add(format.id);
        }
        return ids;
    }

    @Test
    public void formatsFollowTheCodecPriorityOfTheirTypeAndConfigurationUpdatesReachTheSelector() {
        // The dispatcher is given the main looper's handler, and the test idles that looper after
        // each emit so whatever was posted has run before the checks.
        EventEmitter emitter = new EventDispatcher(new Handler(Looper.getMainLooper()));
        emitter.start();
        PlayerConfigService config = new PlayerConfigService(RuntimeEnvironment.getApplication(), emitter);
        PlayerConfiguration configuration = new PlayerConfiguration();
        // Only video gets a priority here; audio keeps the default configuration, which the audio
        // check below shows leaves the order unchanged.
        configuration.getPlaybackConfiguration().setVideoCodecPriority(new String[] {"hev", "avc"});
        config.setPlayerConfiguration(configuration);
        // The selector is built from a config converted once from the player configuration; later
        // changes reach it through the manager, as the end of the test shows.
        TrackSelector selector = new TrackSelector(TrackUtils.toTrackSelectorConfig(config.getPlayerConfiguration()),
                config.trackSelectorSettings());
        TrackSelectionManager manager = new TrackSelectionManager(emitter, config,
                new DeficiencyManager(RuntimeEnvironment.getApplication(), emitter), selector,
                new Handler(Looper.getMainLooper()));
        manager.start();
        // The input order is avc1, vp09, hev1, avc3. With priority hev then avc, hev1 comes first,
        // and avc1 and avc3 follow in their input order. vp09 matches no entry and goes last.
        List<Format> formats = Arrays.asList(format("avc1.64001f"), format("vp09.00.10.08"), format("hev1.1.6.L93"),
                format("avc3.4d401f"));

        assertEquals(Arrays.asList("hev1.1.6.L93", "avc1.64001f", "avc3.4d401f", "vp09.00.10.08"),
                ids(selector.orderByCodecPriority(C.TRACK_TYPE_VIDEO, formats)));
        // With no audio priority set, the selector returns the formats in the order given.
        assertEquals(ids(formats), ids(selector.orderByCodecPriority(C.TRACK_TYPE_AUDIO, formats)));

        // A fresh configuration has no video priority, so after this update video falls back to
        // input order while vp09 now leads audio.
        PlayerConfiguration updated = new PlayerConfiguration();
        updated.getPlaybackConfiguration().setAudioCodecPriority(new String[] {"vp09"});
        config.setPlayerConfiguration(updated);
        emitter.emit(new ConfigurationUpdatedEvent(updated));
        // Runs the posted delivery of the update, so the manager has applied it before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(ids(formats), ids(selector.orderByCodecPriority(C.TRACK_TYPE_VIDEO, formats)));
        assertEquals("vp09.00.10.08", selector.orderByCodecPriority(C.TRACK_TYPE_AUDIO, formats).get(0).id);

        // After stop the manager no longer applies updates: restoring the first configuration
        // leaves the selector with the audio priority from the second.
        manager.stop();
        config.setPlayerConfiguration(configuration);
        emitter.emit(new ConfigurationUpdatedEvent(configuration));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("vp09"), selector.getConfig().getAudioCodecPriority());
    }
}
