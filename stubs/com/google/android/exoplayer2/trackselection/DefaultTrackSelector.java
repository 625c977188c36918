// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): the default
// selector. Per renderer it plays a selection override when one is set for the renderer's groups;
// otherwise video plays the first group's tracks that fit the viewport (the smallest when none
// fits), audio the default group (else the first), text a default or forced group (else none).
// A disabled renderer plays nothing.
package com.google.android.exoplayer2.trackselection;

import android.content.Context;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DefaultTrackSelector extends MappingTrackSelector {
    private Parameters parameters = Parameters.DEFAULT_WITHOUT_CONTEXT;

    public DefaultTrackSelector() {}

    /**
     * The factory is ignored here, unlike ExoPlayer's selector, which uses it to create its
     * adaptive selections.
     */
    public DefaultTrackSelector(TrackSelection.Factory trackSelectionFactory) {}

    /**
     * The context is ignored, so parameters start from DEFAULT_WITHOUT_CONTEXT; ExoPlayer's
     * context constructor takes its default parameters from the context instead.
     */
    public DefaultTrackSelector(Context context) {}

    public DefaultTrackSelector(Context context, TrackSelection.Factory trackSelectionFactory) {}

    public Parameters getParameters() {
        return parameters;
    }

    public ParametersBuilder buildUponParameters() {
        return parameters.buildUpon();
    }

    /** New parameters make the player select again. */
    public void setParameters(Parameters parameters) {
        if (!this.parameters.equals(parameters)) {
            this.parameters = parameters;
            invalidate();
        }
    }

    public void setParameters(ParametersBuilder parametersBuilder) {
        setParameters(parametersBuilder.build());
    }

    @Override
    protected TrackSelection[] selectTracks(MappedTrackInfo info) {
        TrackSelection[] selections = new TrackSelection[info.getRendererCount()];
        boolean[] typeSelected = new boolean[8];
        for (int renderer = 0; renderer < selections.length; renderer++) {
            TrackGroupArray groups = info.getTrackGroups(renderer);
            int type = info.getRendererType(renderer);
            if (groups.length == 0 || type < 0 || type >= typeSelected.length || typeSelected[type]
                    || parameters.getRendererDisabled(renderer)) {
                continue;
            }
            SelectionOverride override = parameters.getSelectionOverride(renderer, groups);
            // A null override stored for these groups counts here as no override, so the default
            // selection runs. ExoPlayer's selector instead disables the renderer for a stored null
            // override.
            if (override != null && override.isValidFor(groups)) {
                selections[renderer] = new AdaptiveTrackSelection(groups.get(override.groupIndex), override.tracks);
            } else if (type == C.TRACK_TYPE_VIDEO) {
                selections[renderer] = selectVideo(groups.get(0));
            } else if (type == C.TRACK_TYPE_AUDIO) {
                TrackGroup group = findGroup(groups, C.SELECTION_FLAG_DEFAULT);
                selections[renderer] = selectAll(group != null ? group : groups.get(0));
            } else if (type == C.TRACK_TYPE_TEXT) {
                TrackGroup group = findGroup(groups, C.SELECTION_FLAG_DEFAULT | C.SELECTION_FLAG_FORCED);
                selections[renderer] = group == null ? null : selectAll(group);
            }
            typeSelected[type] = selections[renderer] != null;
        }
        return selections;
    }

    private TrackSelection selectVideo(TrackGroup group) {
        List<Integer> fitting = new ArrayList<>();
        int smallest = 0;
        for (int i = 0; i < group.length; i++) {
            Format format = group.getFormat(i);
            if (parameters.fitsViewport(format)) {
                fitting.add(i);
            }
            if ((long) format.width * format.height < (long) group.getFormat(smallest).width * group.getFormat(smallest).height) {
                smallest = i;
            }
        }
        if (fitting.isEmpty()) {
            return new AdaptiveTrackSelection(group, smallest);
        }
        int[] tracks = new int[fitting.size()];
        for (int i = 0; i < tracks.length; i++) {
            tracks[i] = fitting.get(i);
        }
        return new AdaptiveTrackSelection(group, tracks);
    }

    private static TrackSelection selectAll(TrackGroup group) {
        int[] tracks = new int[group.length];
        for (int i = 0; i < tracks.length; i++) {
            tracks[i] = i;
        }
        return new AdaptiveTrackSelection(group, tracks);
    }

    private static TrackGroup findGroup(TrackGroupArray groups, int selectionFlags) {
        for (int i = 0; i < groups.length; i++) {
            if (groups.get(i).length > 0 && (groups.get(i).getFormat(0).selectionFlags & selectionFlags) != 0) {
                return groups.get(i);
            }
        }
        return null;
    }

    /** The tracks of group groupIndex (of a renderer's groups) that are to be played. */
    public static final class SelectionOverride {
        public final int groupIndex;
        public final int[] tracks;
        public final int length;

        public SelectionOverride(int groupIndex, int... tracks) {
            this.groupIndex = groupIndex;
            // The tracks keep the order they were given in, so two overrides that list the same
            // tracks in a different order are not equal here. ExoPlayer's SelectionOverride sorts
            // its tracks.
            this.tracks = tracks.clone();
            this.length = tracks.length;
        }

        boolean isValidFor(TrackGroupArray groups) {
            if (groupIndex < 0 || groupIndex >= groups.length || tracks.length == 0) {
                return false;
            }
            for (int track : tracks) {
                if (track < 0 || track >= groups.get(groupIndex).length) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof SelectionOverride && ((SelectionOverride) o).groupIndex == groupIndex
                    && Arrays.equals(((SelectionOverride) o).tracks, tracks);
        }

        @Override
        public int hashCode() {
            return 31 * groupIndex + Arrays.hashCode(tracks);
        }
    }

    public static final class Parameters {
        public static final Parameters DEFAULT_WITHOUT_CONTEXT = new ParametersBuilder().build();

        public final int viewportWidth;
        public final int viewportHeight;
        public final boolean viewportOrientationMayChange;
        private final Map<Integer, Map<TrackGroupArray, SelectionOverride>> selectionOverrides;
        private final Set<Integer> disabledRenderers;

        private Parameters(ParametersBuilder builder) {
            viewportWidth = builder.viewportWidth;
            viewportHeight = builder.viewportHeight;
            viewportOrientationMayChange = builder.viewportOrientationMayChange;
            selectionOverrides = copy(builder.selectionOverrides);
            disabledRenderers = new HashSet<>(builder.disabledRenderers);
        }

        public boolean getRendererDisabled(int rendererIndex) {
            return disabledRenderers.contains(rendererIndex);
        }

        /** The override set for the renderer and these very groups, or null. */
        public SelectionOverride getSelectionOverride(int rendererIndex, TrackGroupArray groups) {
            Map<TrackGroupArray, SelectionOverride> overrides = selectionOverrides.get(rendererIndex);
            return overrides == null ? null : overrides.get(groups);
        }

        public ParametersBuilder buildUpon() {
            return new ParametersBuilder(this);
        }

        boolean fitsViewport(Format format) {
            if (format.width == Format.NO_VALUE || format.height == Format.NO_VALUE) {
                return true;
            }
            return (format.width <= viewportWidth && format.height <= viewportHeight)
                    || (viewportOrientationMayChange && format.width <= viewportHeight && format.height <= viewportWidth);
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Parameters)) return false;
            Parameters p = (Parameters) o;
            return viewportWidth == p.viewportWidth && viewportHeight == p.viewportHeight
                    && viewportOrientationMayChange == p.viewportOrientationMayChange
                    && selectionOverrides.equals(p.selectionOverrides) && disabledRenderers.equals(p.disabledRenderers);
        }

        @Override
        public int hashCode() {
            return ((viewportWidth * 31 + viewportHeight) * 31 + selectionOverrides.hashCode()) * 31 + disabledRenderers.hashCode();
        }

        private static Map<Integer, Map<TrackGroupArray, SelectionOverride>> copy(
                Map<Integer, Map<TrackGroupArray, SelectionOverride>> overrides) {
            Map<Integer, Map<TrackGroupArray, SelectionOverride>> copy = new HashMap<>();
            for (Map.Entry<Integer, Map<TrackGroupArray, SelectionOverride>> entry : overrides.entrySet()) {
                copy.put(entry.getKey(), new HashMap<>(entry.getValue()));
            }
            return copy;
        }
    }

    public static final class ParametersBuilder {
        private int viewportWidth = Integer.MAX_VALUE;
        private int viewportHeight = Integer.MAX_VALUE;
        private boolean viewportOrientationMayChange = true;
        private final Map<Integer, Map<TrackGroupArray, SelectionOverride>> selectionOverrides;
        private final Set<Integer> disabledRenderers;

        public ParametersBuilder() {
            selectionOverrides = new HashMap<>();
            disabledRenderers = new HashSet<>();
        }

        private ParametersBuilder(Parameters parameters) {
            viewportWidth = parameters.viewportWidth;
            viewportHeight = parameters.viewportHeight;
            viewportOrientationMayChange = parameters.viewportOrientationMayChange;
            selectionOverrides = Parameters.copy(parameters.selectionOverrides);
            disabledRenderers = new HashSet<>(parameters.disabledRenderers);
        }

        /** Video tracks larger than this (in either orientation, if it may change) are not played. */
        public ParametersBuilder setViewportSize(int viewportWidth, int viewportHeight, boolean viewportOrientationMayChange) {
            this.viewportWidth = viewportWidth;
            this.viewportHeight = viewportHeight;
            this.viewportOrientationMayChange = viewportOrientationMayChange;
            return this;
        }

        public ParametersBuilder setSelectionOverride(int rendererIndex, TrackGroupArray groups, SelectionOverride override) {
            Map<TrackGroupArray, SelectionOverride> overrides = selectionOverrides.get(rendererIndex);
            if (overrides == null) {
                overrides = new HashMap<>();
                selectionOverrides.put(rendererIndex, overrides);
            }
            overrides.put(groups, override);
            return this;
        }

        public ParametersBuilder clearSelectionOverride(int rendererIndex, TrackGroupArray groups) {
            Map<TrackGroupArray, SelectionOverride> overrides = selectionOverrides.get(rendererIndex);
            if (overrides != null) {
                overrides.remove(groups);
                if (overrides.isEmpty()) {
                    selectionOverrides.remove(rendererIndex);
                }
            }
            return this;
        }

        public ParametersBuilder setRendererDisabled(int rendererIndex, boolean disabled) {
            if (disabled) {
                disabledRenderers.add(rendererIndex);
            } else {
                disabledRenderers.remove(rendererIndex);
            }
            return this;
        }

        public Parameters build() {
            return new Parameters(this);
        }
    }
}
