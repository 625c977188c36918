// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): a selector
// that first maps each track group to the first renderer of its track type, then selects per
// renderer.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.util.MimeTypes;

import java.util.ArrayList;
import java.util.List;

public abstract class MappingTrackSelector extends TrackSelector {
    public static final class MappedTrackInfo {
        private final int[] rendererTrackTypes;
        private final TrackGroupArray[] rendererTrackGroups;

        public MappedTrackInfo(int[] rendererTrackTypes, TrackGroupArray trackGroups) {
            this.rendererTrackTypes = rendererTrackTypes.clone();
            List<List<TrackGroup>> mapped = new ArrayList<>();
            for (int ignored : rendererTrackTypes) {
                mapped.add(new ArrayList<>());
            }
            for (int i = 0; i < trackGroups.length; i++) {
                TrackGroup group = trackGroups.get(i);
                // Only the first format's MIME type decides where a group goes here. ExoPlayer's
                // mapper asks each renderer's capabilities how well it supports the group's
                // formats.
                int type = group.length == 0 ? -1 : MimeTypes.getTrackType(group.getFormat(0));
                for (int renderer = 0; renderer < rendererTrackTypes.length; renderer++) {
                    if (rendererTrackTypes[renderer] == type) {
                        mapped.get(renderer).add(group);
                        break;
                    }
                }
            }
            rendererTrackGroups = new TrackGroupArray[rendererTrackTypes.length];
            for (int renderer = 0; renderer < rendererTrackTypes.length; renderer++) {
                rendererTrackGroups[renderer] = new TrackGroupArray(mapped.get(renderer).toArray(new TrackGroup[0]));
            }
        }

        public int getRendererCount() {
            return rendererTrackTypes.length;
        }

        public int getRendererType(int rendererIndex) {
            return rendererTrackTypes[rendererIndex];
        }

        public TrackGroupArray getTrackGroups(int rendererIndex) {
            return rendererTrackGroups[rendererIndex];
        }
    }

    private MappedTrackInfo currentMappedTrackInfo;

    /** The mapping of the last selection, or null before the first. */
    public final MappedTrackInfo getCurrentMappedTrackInfo() {
        return currentMappedTrackInfo;
    }

    @Override
    public final TrackSelectionArray selectTracks(int[] rendererTrackTypes, TrackGroupArray trackGroups) {
        MappedTrackInfo info = new MappedTrackInfo(rendererTrackTypes, trackGroups);
        currentMappedTrackInfo = info;
        return new TrackSelectionArray(selectTracks(info));
    }

    /** One selection or null per renderer of info. */
    protected abstract TrackSelection[] selectTracks(MappedTrackInfo info);
}
