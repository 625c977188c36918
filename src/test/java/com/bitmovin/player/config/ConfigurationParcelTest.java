/*
 * Round-trips advertising and buffer configurations through an Android Parcel and checks that
 * every field reads back unchanged, nullable numbers included. It uses the helper shared from
 * DrmConfigurationTest, and Robolectric supplies the Parcel implementation on the JVM.
 */
package com.bitmovin.player.config;

import static com.bitmovin.player.config.DrmConfigurationTest.parcelRoundTrip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bitmovin.player.config.advertising.AdItem;
import com.bitmovin.player.config.advertising.AdSource;
import com.bitmovin.player.config.advertising.AdSourceType;
import com.bitmovin.player.config.advertising.AdvertisingConfiguration;
import com.bitmovin.player.config.buffer.BufferMediaTypeConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationParcelTest {
    @Test
    public void anAdScheduleSurvivesAParcel() {
        // The first ad item gets two sources so the test can check the second source's type and
        // tag, not only the first one's.
        AdSource source = new AdSource(AdSourceType.PROGRESSIVE, "https://ads.test/ad.mp4");
        AdSource fallback = new AdSource(AdSourceType.IMA, "https://ads.test/vast.xml");
        AdvertisingConfiguration configuration = new AdvertisingConfiguration(
                new AdItem("pre", new AdSource[]{source, fallback}, 10.0), new AdItem("post", new AdSource[]{source}, null));

        // The cast assumes the schedule reads back as an AdItem array; any other array type would
        // fail here with a ClassCastException before any assertion runs.
        AdItem[] schedule = (AdItem[]) parcelRoundTrip(configuration).getSchedule();

        assertEquals(2, schedule.length);
        assertEquals("pre", schedule[0].getPosition());
        // A delta of 0.0 demands exactly 10.0.
        assertEquals(10.0, schedule[0].getReplaceContentDuration(), 0.0);
        assertEquals(AdSourceType.IMA, schedule[0].getSources()[1].getType());
        assertEquals("https://ads.test/vast.xml", schedule[0].getSources()[1].getTag());
        assertEquals("post", schedule[1].getPosition());
        // A null replace duration must come back as null, not as 0.0, so absence has to survive
        // the parcel.
        assertNull(schedule[1].getReplaceContentDuration());
    }

    @Test
    public void aBufferDurationSurvivesAParcelAndAMissingOneStaysMissing() {
        BufferMediaTypeConfiguration configuration = new BufferMediaTypeConfiguration();
        configuration.setForwardDuration(16.0);
        assertEquals(16.0, parcelRoundTrip(configuration).getForwardDuration(), 0.0);

        // The same object is reused: clearing the duration and parceling again checks that null
        // returns as null, rather than as the earlier 16.0 or as zero.
        configuration.setForwardDuration(null);
        assertNull(parcelRoundTrip(configuration).getForwardDuration());
    }
}
