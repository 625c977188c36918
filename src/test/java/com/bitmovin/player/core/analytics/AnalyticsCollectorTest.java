/*
 * Tests that the analytics collector listens to the device rotation sensor only while a loaded
 * source has VR content. A config service on a shared EventDispatcher feeds both the
 * OrientationSensorImpl and the collector. Source loaded and unloaded events on that dispatcher
 * switch the sensor listener on and off. A rotation reading comes out as a
 * VRViewingDirectionChangeEvent and as the collector's viewing direction. The dispatcher and
 * config service are started before the collector is built.
 */
package com.bitmovin.player.core.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;

import com.bitmovin.player.api.event.data.SourceLoadedEvent;
import com.bitmovin.player.api.event.data.SourceUnloadedEvent;
import com.bitmovin.player.api.event.data.VRViewingDirectionChangeEvent;
import com.bitmovin.player.config.PlayerConfiguration;
import com.bitmovin.player.config.media.SourceConfiguration;
import com.bitmovin.player.config.media.SourceItem;
import com.bitmovin.player.config.service.PlayerConfigService;
import com.bitmovin.player.config.vr.VRConfiguration;
import com.bitmovin.player.config.vr.VRContentType;
import com.bitmovin.player.event.PlayerEventListener;
import com.bitmovin.player.events.bus.EventDispatcher;
import com.bitmovin.player.vr.orientation.OrientationSensorImpl;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsCollectorTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final EventDispatcher emitter = new EventDispatcher(new Handler(Looper.getMainLooper()));
    private final PlayerConfigService config = new PlayerConfigService(app, emitter);

    /**
     * Builds a fresh player configuration holding one source item with the given VR content type
     * and hands it to the service, replacing the previous configuration.
     */
    private void configure(VRContentType contentType) {
        SourceItem item = new SourceItem("http://localhost/vr.mpd");
        item.setVrConfiguration(new VRConfiguration(contentType));
        PlayerConfiguration configuration = new PlayerConfiguration();
        configuration.setSourceConfiguration(new SourceConfiguration());
        configuration.getSourceConfiguration().addSourceItem(item);
        config.setPlayerConfiguration(configuration);
    }

    @Test
    public void theDeviceRotationIsReadOnlyWhileAVrSourceIsLoaded() {
        emitter.start();
        config.start();
        // A rotation vector sensor is registered with the shadow sensor manager before the
        // orientation sensor is built, so there is one for it to listen to.
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        shadowOf(sensorManager).addSensor(rotation);
        OrientationSensorImpl sensor = new OrientationSensorImpl(app, emitter, config);
        AnalyticsCollectorImpl collector = new AnalyticsCollectorImpl(app, emitter, config, sensor);
        collector.start();
        List<VRViewingDirectionChangeEvent> changes = new ArrayList<>();
        emitter.addListener(VRViewingDirectionChangeEvent.class, (PlayerEventListener<VRViewingDirectionChangeEvent>) changes::add);

        configure(VRContentType.NONE);
        emitter.emit(new SourceLoadedEvent());
        // Idling runs the work posted to the main looper, so the listener state is settled before
        // it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // With content type NONE, loading a source registers no sensor listener.
        assertFalse(shadowOf(sensorManager).hasListener(sensor));

        configure(VRContentType.SINGLE);
        emitter.emit(new SourceLoadedEvent());
        shadowOf(Looper.getMainLooper()).idle();
        // a quarter turn about the vertical axis
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(rotation).setValues(new float[]{0f, 0f, 0.70710677f, 0.70710677f}).build());
        shadowOf(Looper.getMainLooper()).idle();
        // One reading produces exactly one direction change event.
        assertEquals(1, changes.size());
        // Index 0 of the viewing direction reads -90 degrees for that rotation; the 0.01 tolerance
        // allows for float rounding.
        assertEquals(-90f, collector.getViewingDirection()[0], 0.01f);

        emitter.emit(new SourceUnloadedEvent());
        shadowOf(Looper.getMainLooper()).idle();
        // Unloading the source removes the listener again.
        assertFalse(shadowOf(sensorManager).hasListener(sensor));
    }
}
