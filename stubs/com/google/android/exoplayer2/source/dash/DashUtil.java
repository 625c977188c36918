// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): reads the
// formats of DASH streams. The stand-in reads no media containers, so what it knows of a stream is
// what the manifest says.
package com.google.android.exoplayer2.source.dash;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.dash.manifest.AdaptationSet;
import com.google.android.exoplayer2.source.dash.manifest.Period;
import com.google.android.exoplayer2.source.dash.manifest.Representation;
import com.google.android.exoplayer2.upstream.DataSource;

public final class DashUtil {
    private DashUtil() {}

    /** The format read from the representation's initialization data: null, as none is read. */
    public static Format loadSampleFormat(DataSource dataSource, int trackType, Representation representation) {
        // ExoPlayer reads the initialization segment through dataSource to get this format; here
        // dataSource is ignored.
        return null;
    }

    /** The format of the period's first video representation (else audio), with its DRM data. */
    public static Format loadFormatWithDrmInitData(DataSource dataSource, Period period) {
        for (int type : new int[] {C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO}) {
            for (AdaptationSet set : period.adaptationSets) {
                if (set.type == type && !set.representations.isEmpty()) {
                    return set.representations.get(0).format;
                }
            }
        }
        return null;
    }
}
