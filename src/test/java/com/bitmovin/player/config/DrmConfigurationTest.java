/*
 * Tests DRM configurations in two ways. The builder chooses the configuration class from the UUID
 * and rejects every system except Widevine. Widevine and ClearKey configurations keep their fields
 * through a Parcel. parcelRoundTrip is static and package-visible so that ConfigurationParcelTest
 * can reuse it: it writes a value, rewinds the parcel and reads the value back as a new object.
 */
package com.bitmovin.player.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import com.bitmovin.player.config.drm.ClearKeyConfiguration;
import com.bitmovin.player.config.drm.DRMConfiguration;
import com.bitmovin.player.config.drm.DRMSystems;
import com.bitmovin.player.config.drm.WidevineConfiguration;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DrmConfigurationTest {
    /**
     * The method is generic over Parcelable, so each caller gets its own type back without a cast.
     * The result is rebuilt from the written bytes, so a field dropped by the writer or the reader
     * shows up as a changed value.
     */
    static <T extends Parcelable> T parcelRoundTrip(T value) {
        Parcel parcel = Parcel.obtain();
        try {
            // writeParcelable also records the value's class, which readParcelable needs in order
            // to find the creator; flags 0 mark no special write context.
            parcel.writeParcelable(value, 0);
            // Writing leaves the position at the end of the data, so without this rewind the read
            // would start past everything written.
            parcel.setDataPosition(0);
            // The test class's loader is used to load the parcelled class when reading it back.
            return parcel.readParcelable(DrmConfigurationTest.class.getClassLoader());
        } finally {
            // Recycling in finally returns the parcel to the pool even when reading throws.
            parcel.recycle();
        }
    }

    @Test
    public void theBuilderMakesAWidevineConfigurationWithItsHeaders() throws Exception {
        // Because the UUID is Widevine's, build() yields a WidevineConfiguration here, and the
        // assignment needs no cast.
        WidevineConfiguration configuration = new DRMConfiguration.Builder()
                .uuid(WidevineConfiguration.UUID)
                .licenseUrl("https://license.test/widevine")
                .putHttpHeader("token", "abc")
                .putHttpHeader("user", "42")
                .build();

        assertEquals("https://license.test/widevine", configuration.getLicenseUrl());
        assertEquals(DRMSystems.WIDEVINE_UUID, configuration.getUuid());
        // Map equality ignores order, so the headers only need to arrive with the same keys and
        // values.
        assertEquals(Map.of("token", "abc", "user", "42"), configuration.getHttpHeaders());
    }

    @Test
    public void theBuilderRejectsAMissingOrOtherDrmSystem() {
        // A known UUID of another system is refused with the unsupported-scheme reason. A builder
        // with no UUID at all also throws, but the reason for that case is not checked.
        UnsupportedDrmException error = assertThrows(UnsupportedDrmException.class,
                () -> new DRMConfiguration.Builder().uuid(DRMSystems.CLEARKEY_UUID).build());
        assertEquals(UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME, error.reason);
        assertThrows(UnsupportedDrmException.class, () -> new DRMConfiguration.Builder().build());
    }

    @Test
    public void widevineConfigurationsSurviveAParcel() {
        WidevineConfiguration configuration = new WidevineConfiguration("https://license.test/widevine");
        configuration.setHttpHeaders(Map.of("token", "abc"));
        configuration.setKeepDrmSessionsAlive(true);
        configuration.setPreferredSecurityLevel("L3");

        WidevineConfiguration copy = parcelRoundTrip(configuration);

        assertEquals("https://license.test/widevine", copy.getLicenseUrl());
        assertEquals(WidevineConfiguration.UUID, copy.getUuid());
        assertEquals(Map.of("token", "abc"), copy.getHttpHeaders());
        assertTrue(copy.shouldKeepDrmSessionsAlive());
        assertEquals("L3", copy.getPreferredSecurityLevel());
    }

    @Test
    public void clearKeyConfigurationsKeepTheirKeysHeadersAndKeepAliveInAParcel() {
        // The constructor's two strings become a single entry, which reads back as its key and
        // kid.
        ClearKeyConfiguration configuration = new ClearKeyConfiguration("a2V5", "a2lk");
        configuration.setHttpHeaders(Map.of("token", "abc"));
        configuration.setKeepDrmSessionsAlive(true);

        ClearKeyConfiguration copy = parcelRoundTrip(configuration);

        assertEquals(1, copy.getEntries().length);
        assertEquals("a2V5", copy.getEntries()[0].getKey());
        assertEquals("a2lk", copy.getEntries()[0].getKid());
        assertEquals(DRMSystems.CLEARKEY_UUID, copy.getUuid());
        // No license URL was given, so null comes back.
        assertNull(copy.getLicenseUrl());
        assertEquals(Map.of("token", "abc"), copy.getHttpHeaders());
        assertTrue(copy.shouldKeepDrmSessionsAlive());
    }

    @Test
    public void anEmptyHeaderMapComesBackAsNone() {
        // A null license URL together with an empty header map checks what a mostly default
        // configuration reads back as.
        WidevineConfiguration configuration = new WidevineConfiguration(null);
        configuration.setHttpHeaders(Map.of());

        WidevineConfiguration copy = parcelRoundTrip(configuration);

        assertNull(copy.getLicenseUrl());
        // An empty header map returns as null, so callers must handle a null map even when one was
        // set.
        assertNull(copy.getHttpHeaders());
        // Keep-alive was never set, so it reads back as false.
        assertFalse(copy.shouldKeepDrmSessionsAlive());
    }
}
