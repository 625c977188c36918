// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): a period
// whose tracks come from the source's manifest. The stand-in decodes nothing, so its loaders do not
// fetch media: each selected track type has a loader that buffers one chunk of the period per call,
// up to the period's end, and reports each new format it passes downstream.
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.util.MimeTypes;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike an ExoPlayer media period, it has no prepare step and hands out no sample streams;
 * selecting tracks only chooses which track types advance their buffered end.
 */
public class ManifestMediaPeriod implements MediaPeriod {
    private final TrackGroupArray trackGroups;
    private final long endUs;
    private final long chunkDurationUs;
    private final MediaSourceEventListener.EventDispatcher eventDispatcher;
    private final CompositeSequenceableLoaderFactory loaderFactory;
    private final List<TypeLoader> loaders = new ArrayList<>();
    private SequenceableLoader compositeLoader;

    /** durationUs may be C.TIME_UNSET (live or unknown): loading then never reaches an end. */
    public ManifestMediaPeriod(TrackGroupArray trackGroups, long durationUs, long chunkDurationUs,
                               MediaSourceEventListener.EventDispatcher eventDispatcher,
                               CompositeSequenceableLoaderFactory loaderFactory) {
        this.trackGroups = trackGroups;
        this.endUs = durationUs == C.TIME_UNSET ? Long.MAX_VALUE : durationUs;
        this.chunkDurationUs = chunkDurationUs;
        this.eventDispatcher = eventDispatcher;
        this.loaderFactory = loaderFactory;
        this.compositeLoader = loaderFactory.createCompositeSequenceableLoader();
    }

    @Override
    public TrackGroupArray getTrackGroups() {
        return trackGroups;
    }

    /** Keeps one loader per selected track type, each with its type's selected format. */
    @Override
    public void selectTracks(TrackSelection[] selections, long positionUs) {
        List<TypeLoader> kept = new ArrayList<>();
        for (TrackSelection selection : selections) {
            if (selection == null || trackGroups.indexOf(selection.getTrackGroup()) < 0) {
                continue;
            }
            Format format = selection.getSelectedFormat();
            int type = MimeTypes.getTrackType(format);
            TypeLoader loader = null;
            for (TypeLoader existing : loaders) {
                if (existing.trackType == type) {
                    loader = existing;
                }
            }
            if (loader == null) {
                loader = new TypeLoader(type, positionUs);
            }
            loader.format = format;
            kept.add(loader);
        }
        loaders.clear();
        loaders.addAll(kept);
        compositeLoader = loaderFactory.createCompositeSequenceableLoader(loaders.toArray(new SequenceableLoader[0]));
    }

    @Override
    public long seekToUs(long positionUs) {
        for (TypeLoader loader : loaders) {
            loader.startUs = loader.endUs = Math.min(positionUs, endUs);
        }
        return positionUs;
    }

    @Override
    public long getBufferedPositionUs() {
        return compositeLoader.getBufferedPositionUs();
    }

    @Override
    public long getBufferStartPositionUs() {
        return compositeLoader.getBufferStartPositionUs();
    }

    @Override
    public boolean continueLoading(long positionUs) {
        return compositeLoader.continueLoading(positionUs);
    }

    @Override
    public void reevaluateBuffer(long positionUs) {
        compositeLoader.reevaluateBuffer(positionUs);
    }

    @Override
    public void discardBuffer(long positionUs) {
        for (TypeLoader loader : loaders) {
            loader.startUs = Math.max(loader.startUs, Math.min(positionUs, loader.endUs));
        }
    }

    private final class TypeLoader implements SequenceableLoader {
        final int trackType;
        long startUs;
        long endUs;
        Format format;
        Format downstreamFormat;

        TypeLoader(int trackType, long positionUs) {
            this.trackType = trackType;
            this.startUs = this.endUs = Math.min(positionUs, ManifestMediaPeriod.this.endUs);
        }

        @Override
        public int getTrackType() {
            return trackType;
        }

        @Override
        public long getBufferedPositionUs() {
            return endUs >= ManifestMediaPeriod.this.endUs ? C.TIME_END_OF_SOURCE : endUs;
        }

        @Override
        public long getBufferStartPositionUs() {
            return startUs;
        }

        @Override
        public boolean continueLoading(long positionUs) {
            long periodEndUs = ManifestMediaPeriod.this.endUs;
            if (endUs >= periodEndUs) {
                return false;
            }
            // No media is fetched: each call only moves endUs one chunk on, capped at the period
            // end; with endUs 0, chunks of 2000000 and an end of 5000000, calls give 2000000,
            // 4000000, then 5000000.
            endUs = chunkDurationUs == C.TIME_UNSET || periodEndUs - endUs <= chunkDurationUs ? periodEndUs
                    : endUs + chunkDurationUs;
            if (!format.equals(downstreamFormat)) {
                downstreamFormat = format;
                eventDispatcher.downstreamFormatChanged(new MediaLoadData(trackType, format));
            }
            return true;
        }
    }
}
