/*
 * Builds a progressive video source and a side-loaded subtitle source from their factories, then
 * checks which period each one creates. The subtitle's period must offer exactly one track group,
 * and that group's format must carry the subtitle's language. The progressive source must create
 * the network-aware period. The test only creates periods and reads the subtitle period's track
 * groups.
 */
package com.bitmovin.player.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.bitmovin.player.exoplayer.SubtitleMediaSource;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.MediaPeriod;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.FileDataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SideLoadedSourcesTest {
    /**
     * The allocator overrides nothing and is shared by both sources; it is only handed to
     * createPeriod to fill that argument.
     */
    private static final Allocator ALLOCATOR = new Allocator() {};

    @Test
    public void aSideLoadedSubtitleIsOneTextTrackAndProgressivePeriodsAreNetworkAware() throws Exception {
        MediaSource video = new CustomProgressiveMediaSource.Factory(new FileDataSource.Factory())
                .createMediaSource(MediaItem.fromUri("http://localhost:1/video.mp4"));
        SubtitleMediaSource subtitle = new SubtitleMediaSource.SubtitleMediaSourceFactory(new FileDataSource.Factory())
                .createMediaSource(new MediaItem.Subtitle(Uri.parse("http://localhost:1/de.vtt"), "text/vtt", "de"), C.TIME_UNSET);

        // Period id 0 and start position 0 are enough here, because the assertions look only at
        // the period's class and its track groups.
        MediaPeriod period = subtitle.createPeriod(new MediaSource.MediaPeriodId(0), ALLOCATOR, 0);
        assertTrue(period instanceof SubtitleMediaPeriod);
        assertEquals(1, period.getTrackGroups().length);
        assertEquals("de", period.getTrackGroups().get(0).getFormat(0).language);

        assertTrue(video.createPeriod(new MediaSource.MediaPeriodId(0), ALLOCATOR, 0) instanceof NetworkAwareProgressiveMediaPeriod);
    }
}
