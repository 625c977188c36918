/*
 * Exercises device-info reading that depends on binding to a platform service under Robolectric.
 * The first test reads once with no service available and once after registering that service's
 * own binder for its component. It idles the main looper after each read so the connection
 * callback runs before it asserts on the init flag and on the values Utils reports. The second
 * test counts the listener results from three DeviceInfoManager inits: a binding that connects
 * without a binder, one released before it connects, and one the shadow context refuses.
 */
package com.quanora.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.RemoteException;

import com.tellato.aidl.SecurityApi;
import com.tellato.platform.DeviceInfoManager;
import com.tellato.platform.OnInitListener;
import com.tellato.sdmcplatformservice.SDMCPlatformService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SkyDeviceInfoTest {
    private static final ComponentName PLATFORM_SERVICE = new ComponentName(
            "com.tellato.sdmcplatformservice", "com.tellato.sdmcplatformservice.SDMCPlatformService");

    @Test
    public void macAndSerialAreReadFromThePlatformServiceOnceItBinds() throws RemoteException {
        Application context = RuntimeEnvironment.getApplication();
        // One instance serves both reads, so the second read must set mIsInit on an object the
        // first read left false.
        SkyDeviceInfo info = SkyDeviceInfo.getInstance();

        // Without the platform service the binding gives no interface and nothing is read.
        info.readDeviceInfo(context);
        ShadowLooper.idleMainLooper();
        assertFalse(info.mIsInit);
        assertNull(Utils.getSkyBoxMacAddress());

        // The serial is set before the successful read, so it is the serial Utils must report at
        // the end.
        ShadowBuild.setSerial("SKY0042");
        // The binder comes from the real service's onBind for this same component, so the MAC
        // compared below is whatever that service returns.
        SecurityApi.Stub service = (SecurityApi.Stub) Robolectric.buildService(SDMCPlatformService.class)
                .create().get().onBind(new Intent().setComponent(PLATFORM_SERVICE));
        // From here on, binding to this component connects with this binder instead of none.
        shadowOf(context).setComponentNameAndServiceForBindService(PLATFORM_SERVICE, service);
        info.readDeviceInfo(context);
        ShadowLooper.idleMainLooper();

        assertTrue(info.mIsInit);
        // The expected MAC is trimmed, so the reader must strip surrounding whitespace from the
        // service's value.
        assertEquals(service.readDeviceMAC().trim(), Utils.getSkyBoxMacAddress());
        assertEquals("SKY0042", Utils.getSkyBoxSN());
    }

    @Test
    public void aRefusedOrUnansweredBindingIsReportedAndAPendingOneIsReleased() {
        Application context = RuntimeEnvironment.getApplication();
        List<String> results = new ArrayList<>();
        OnInitListener listener = new OnInitListener() {
            @Override
            public void onSuccess() {
                results.add("success");
            }

            @Override
            public void onFailed() {
                results.add("failed");
            }
        };

        // no platform service: the binding is made and connects without an interface
        new DeviceInfoManager().init(context, listener);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("failed"), results);

        // released before the service has connected: the binding doesn't outlive its screen
        DeviceInfoManager pending = new DeviceInfoManager();
        pending.init(context, listener);
        pending.release();
        // Releasing before the connection callback still unbinds; the shadow context's count of
        // unbound connections is exactly one at this point.
        assertEquals(1, shadowOf(context).getUnboundServiceConnections().size());

        // the platform refuses the binding
        shadowOf(context).declareComponentUnbindable(PLATFORM_SERVICE);
        new DeviceInfoManager().init(context, listener);
        // No looper idle happens before this assertion, so the refusal must be reported
        // synchronously. The released manager adds no result of its own.
        assertEquals(List.of("failed", "failed"), results);
    }
}
