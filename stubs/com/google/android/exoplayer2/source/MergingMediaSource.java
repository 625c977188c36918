// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): plays
// several sources together (e.g. the main source and side-loaded subtitles) on the first source's
// timeline, with the track groups of all of them.
package com.google.android.exoplayer2.source;

import android.os.Handler;

import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class MergingMediaSource extends BaseMediaSource {
    private final MediaSource[] mediaSources;
    private final Timeline[] timelines;
    private final MediaSourceCaller childCaller = this::onChildSourceInfoRefreshed;

    public MergingMediaSource(MediaSource... mediaSources) {
        this.mediaSources = mediaSources;
        this.timelines = new Timeline[mediaSources.length];
    }

    /** Listeners hear the events of every merged source. */
    @Override
    public void addEventListener(Handler handler, MediaSourceEventListener eventListener) {
        for (MediaSource source : mediaSources) {
            source.addEventListener(handler, eventListener);
        }
    }

    @Override
    public void removeEventListener(MediaSourceEventListener eventListener) {
        for (MediaSource source : mediaSources) {
            source.removeEventListener(eventListener);
        }
    }

    @Override
    protected void prepareSourceInternal(TransferListener mediaTransferListener) {
        for (MediaSource source : mediaSources) {
            source.prepareSource(childCaller, mediaTransferListener);
        }
    }

    @Override
    public void maybeThrowSourceInfoRefreshError() throws IOException {
        for (MediaSource source : mediaSources) {
            source.maybeThrowSourceInfoRefreshError();
        }
    }

    /**
     * The stub takes child timelines as they come; ExoPlayer's merging source first checks that
     * every child reports the same period count, and on a mismatch it keeps an
     * IllegalMergeException that maybeThrowSourceInfoRefreshError then throws.
     */
    private void onChildSourceInfoRefreshed(MediaSource source, Timeline timeline) {
        for (int i = 0; i < mediaSources.length; i++) {
            if (mediaSources[i] == source) {
                timelines[i] = timeline;
            }
        }
        for (Timeline childTimeline : timelines) {
            if (childTimeline == null) {
                return;
            }
        }
        refreshSourceInfo(timelines[0]);
    }

    @Override
    public MediaPeriod createPeriod(MediaPeriodId id, Allocator allocator, long startPositionUs) {
        MediaPeriod[] periods = new MediaPeriod[mediaSources.length];
        for (int i = 0; i < periods.length; i++) {
            // Every child gets the merged id unchanged; ExoPlayer's merging source maps it to each
            // child timeline's own period uid at the same period index.
            periods[i] = mediaSources[i].createPeriod(id, allocator, startPositionUs);
        }
        return new MergingMediaPeriod(periods);
    }

    @Override
    public void releasePeriod(MediaPeriod mediaPeriod) {
        MediaPeriod[] periods = ((MergingMediaPeriod) mediaPeriod).periods;
        for (int i = 0; i < periods.length; i++) {
            mediaSources[i].releasePeriod(periods[i]);
        }
    }

    @Override
    protected void releaseSourceInternal() {
        for (int i = 0; i < mediaSources.length; i++) {
            mediaSources[i].releaseSource(childCaller);
            timelines[i] = null;
        }
    }

    /** The merged sources' periods; each gets the selections of its own track groups. */
    private static final class MergingMediaPeriod extends CompositeSequenceableLoader implements MediaPeriod {
        final MediaPeriod[] periods;
        private final TrackGroupArray trackGroups;

        MergingMediaPeriod(MediaPeriod[] periods) {
            super(periods);
            this.periods = periods;
            List<TrackGroup> groups = new ArrayList<>();
            for (MediaPeriod period : periods) {
                TrackGroupArray periodGroups = period.getTrackGroups();
                for (int i = 0; i < periodGroups.length; i++) {
                    groups.add(periodGroups.get(i));
                }
            }
            trackGroups = new TrackGroupArray(groups.toArray(new TrackGroup[0]));
        }

        @Override
        public TrackGroupArray getTrackGroups() {
            return trackGroups;
        }

        @Override
        public void selectTracks(TrackSelection[] selections, long positionUs) {
            for (MediaPeriod period : periods) {
                TrackSelection[] own = new TrackSelection[selections.length];
                for (int i = 0; i < selections.length; i++) {
                    if (selections[i] != null && period.getTrackGroups().indexOf(selections[i].getTrackGroup()) >= 0) {
                        own[i] = selections[i];
                    }
                }
                period.selectTracks(own, positionUs);
            }
        }

        @Override
        public long seekToUs(long positionUs) {
            for (MediaPeriod period : periods) {
                // The stub ignores the children's returned positions; ExoPlayer's merging period
                // seeks the first period, seeks the others to the position that one returned, and
                // throws if any returns another.
                period.seekToUs(positionUs);
            }
            return positionUs;
        }

        @Override
        public void discardBuffer(long positionUs) {
            for (MediaPeriod period : periods) {
                period.discardBuffer(positionUs);
            }
        }
    }
}
