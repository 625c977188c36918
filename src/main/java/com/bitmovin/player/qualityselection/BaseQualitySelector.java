package com.bitmovin.player.qualityselection;

import android.util.Pair;

import com.bitmovin.player.api.event.data.ConfigurationUpdatedEvent;
import com.bitmovin.player.api.event.data.SourceUnloadedEvent;
import com.bitmovin.player.config.quality.Quality;
import com.bitmovin.player.core.EventRegistry;
import com.bitmovin.player.core.PlayerComponent;
import com.bitmovin.player.config.service.ConfigService;
import com.bitmovin.player.events.bus.EventEmitter;
import com.bitmovin.player.event.PlayerEventListener;
import com.bitmovin.player.exoplayer.ExoPlayerAdapter;
import com.bitmovin.player.exoplayer.TimelineListener;
import com.bitmovin.player.exoplayer.trackselection.CustomTrackSelection.TrackIndexResolver;
import com.bitmovin.player.exoplayer.trackselection.CustomTrackSelector;
import com.bitmovin.player.util.helpers.ConversionUtils;
import com.bitmovin.player.util.helper.LabelFormatter;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector.Parameters;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector.ParametersBuilder;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector.SelectionOverride;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.Validate;

/**
 * Tracks the qualities of one track type from the player's track groups and turns a requested
 * quality ID into a selection override. It reports three separate changes through subclass hooks:
 * the requested quality (activeQuality), the quality being loaded (downstreamFormat) and the
 * quality being decoded (selectedFormat). All listeners do nothing unless the component is
 * running.
 */
public abstract class BaseQualitySelector<E extends Quality> extends PlayerComponent
        implements EventRegistry {
    private final int trackType;

    protected Format selectedFormat;
    protected Format downstreamFormat;
    protected TrackGroup trackGroup;

    protected EventEmitter eventBus;
    protected ConfigService playbackContext;
    protected ExoPlayerAdapter rendererMapping;

    protected CustomTrackSelector trackSelectorAdapter;

    /**
     * Quality option that is used after a reset and when "auto" is selected.
     * Must be non-null.
     */
    private final E defaultQuality;

    /**
     * The quality that was last requested via {@link #selectQuality(String)}.
     */
    protected E activeQuality;

    /**
     * Do not access directly! Use the {@link #setNotifiedQuality(Quality, Quality)} setter method to
     * trigger an event when the quality is updated.
     */
    protected E notifiedQuality;

    protected List<E> qualities;

    /**
     * Factory for track selections.
     */
    protected TrackSelection.Factory trackSelectionFactory;

    /**
     * This resolver resolves the track index of the quality ID returned by adaptFormatId().
     */
    protected TrackIndexResolver formatIndexResolver = new TrackIndexResolver() {
        @Override
        public int resolveIndex(TrackGroup group, int source, int target) {
            // Returning -1 leaves the target index unchanged. This always happens while stopped or
            // while the subclass disables track selection.
            if (!BaseQualitySelector.this.isRunning() || !isTrackSelectionEnabled()) {
                return -1;
            }

            Format originalFormat = group.getFormat(target);
            // Only formats present in qualities can be redirected, so formats dropped by
            // isFormatExcluded are never remapped.
            E quality = findQualityById(originalFormat.id);

            if (quality == null) {
                // Quality is not known to this selector. Leave index untouched.
                return -1;
            }

            String formatId = adaptFormatId(originalFormat.id);

            // A null ID and an unchanged ID both mean no redirect. If the mapped ID is not in
            // this group, indexOfFormatId also yields -1.
            if (formatId == null || formatId.equals(originalFormat.id)) {
                // No change necessary, format ID was not modified
                return -1;
            }

            // Find the target index of the format ID retrieved from adaptFormatId().
            return indexOfFormatId(group, formatId);
        }
    };

    /**
     * Listener for changes to downstream track formats.
     */
    private MediaSourceEventListener downstreamListener = new MediaSourceEventListener() {
        @Override
        public void onDownstreamFormatChanged(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId,
                                              MediaLoadData mediaLoadData) {
            if (isRunning() && mediaLoadData.trackType == trackType) {
                updateDownstreamFormat(mediaLoadData.trackFormat);
            }
        }
    };

    /**
     * This listener keeps track of any changes to tracks and updates the list of qualities.
     */
    private TimelineListener tracksListener = new TimelineListener() {
        @Override
        public void onTracksChanged(TrackGroupArray trackGroups,
                                    TrackSelectionArray trackSelections) {
            if (!isRunning()) {
                return;
            }

            // Update tracks
            TrackSelection track = findSelectedTrack(trackSelections);
            TrackGroup group = null;
            if (track != null) {
                group = track.getTrackGroup();
            }

            // The list is rebuilt only when the selected group changes, so repeated callbacks for
            // the same group keep the existing qualities. A null group, where no selection has a
            // supported MIME type, empties the list.
            if (!ConversionUtils.areEqual(trackGroup, group)) {
                trackGroup = group;
                updateQualities(trackGroup);
            }
        }
    };

    /**
     * This listener updates the notified quality when the decoder input format of this track type changes.
     */
    private AnalyticsListener analyticsListener = new AnalyticsListener() {
        @Override
        public void onDecoderInputFormatChanged(
                EventTime eventTime,
                int trackType,
                Format format) {
            // The parameter shadows the field, so the selector's own track type is named through
            // the outer instance.
            if (trackType == BaseQualitySelector.this.trackType && isRunning()) {
                onDecoderFormatChanged(format);
            }
        }
    };

    /**
     * Listener that handles updating the quality selection when the configuration changes.
     */
    private final PlayerEventListener<ConfigurationUpdatedEvent> configurationListener = event -> {
        if (!isRunning()) {
            return;
        }

        // The quality list is left as is; only subclass state derived from the configuration is
        // rebuilt.
        onQualitiesReset();
    };

    /**
     * Clears the list of qualities when source is unloaded.
     */
    private final PlayerEventListener<SourceUnloadedEvent> sourceUnloadedListener = event -> {
        if (!isRunning()) {
            return;
        }

        reset();
    };

    public BaseQualitySelector(int trackType,
                               E defaultQuality,
                               EventEmitter eventBus,
                               ConfigService playbackContext,
                               ExoPlayerAdapter rendererMapping,
                               CustomTrackSelector trackSelectorAdapter,
                               TrackSelection.Factory trackSelectionFactory) {
        Validate.notNull(defaultQuality);
        Validate.notNull(rendererMapping);
        Validate.notNull(trackSelectorAdapter);
        Validate.notNull(trackSelectionFactory);

        this.trackType = trackType;
        this.defaultQuality = defaultQuality;
        this.eventBus = eventBus;
        this.playbackContext = playbackContext;
        this.rendererMapping = rendererMapping;
        this.trackSelectorAdapter = trackSelectorAdapter;
        this.trackSelectionFactory = trackSelectionFactory;

        // The list must exist before reset(), which clears it in place.
        this.qualities = new ArrayList<>();

        // Populate initial state
        reset();
        // This runs inside the base constructor, so a subclass override executes before the
        // subclass's own fields are initialised.
        onQualitiesReset();
    }

    /**
     * The field is assigned before the hook, so onQualityReplaced already sees the new
     * notifiedQuality.
     */
    private void setNotifiedQuality(E previous, E current) {
        notifiedQuality = current;
        onQualityReplaced(previous, current);
    }

    /**
     * Called initially and when the configuration was updated.
     */
    protected void onQualitiesReset() {}

    protected abstract void onQualityReplaced(E previous, E current);

    protected void onDecoderFormatChanged(Format format) {
        if (ConversionUtils.areEqual(format, selectedFormat)) {
            return;
        }
        // A null format, or an ID not in the current list, is reported as a null quality. The
        // previous quality is looked up in the current list too, so it can be null after the list
        // changed.
        E quality = format == null ? null : findQualityById(format.id);
        E previous = selectedFormat != null ? findQualityById(selectedFormat.id) : null;
        selectedFormat = format;
        setNotifiedQuality(previous, quality);
    }

    protected abstract void onActiveQualityChanged(E previous, E current);

    protected abstract void onPendingQualityChanged(E previous, E current);

    /**
     * Generates a unique track ID.
     *
     * @return an ID that is likely to uniquely identify the track
     */
    protected static String generateId() {
        return UUID.randomUUID().toString();
    }

    /**
     * Creates the quality describing the given format.
     */
    protected abstract E qualityFromFormat(Format selectedFormat);

    protected abstract E createQualityWithLabel(E quality, String labelText);

    @Override
    public void start() {
        super.start();

        rendererMapping.addEventListener(tracksListener);
        rendererMapping.addMediaSourceEventListener(downstreamListener);
        rendererMapping.addAnalyticsListener(analyticsListener);

        eventBus.addListener(SourceUnloadedEvent.class, sourceUnloadedListener);
        eventBus.addListener(ConfigurationUpdatedEvent.class, configurationListener);

        // Every start begins from the default quality with an empty list.
        reset();
    }

    @Override
    public void stop() {
        rendererMapping.removeEventListener(tracksListener);
        rendererMapping.removeMediaSourceEventListener(downstreamListener);
        rendererMapping.removeAnalyticsListener(analyticsListener);

        eventBus.removeListener(SourceUnloadedEvent.class, sourceUnloadedListener);
        eventBus.removeListener(ConfigurationUpdatedEvent.class, configurationListener);

        // Listeners are detached before the reset, so no callback refills state afterwards.
        reset();

        super.stop();
    }

    /**
     * Clears the formats and qualities and restores the default quality.
     */
    protected void reset() {
        downstreamFormat = null;
        selectedFormat = null;
        trackGroup = null;

        // activeQuality is never null after a reset, because defaultQuality is required to be
        // non-null. notifiedQuality stays null until a decoder format arrives. No hooks fire here.
        activeQuality = defaultQuality;
        notifiedQuality = null;

        // This clears the list in place, whereas updateQualities assigns a new list and leaves
        // earlier references untouched.
        qualities.clear();
    }

    /**
     * Converts the formats of the given track group to the list of available qualities.
     */
    protected void updateQualities(TrackGroup group) {
        List<E> result = new ArrayList<>();
        if (group == null) {
            qualities = result;
            return;
        }

        for (int i = 0; i < group.length; i++) {
            Format track = group.getFormat(i);
            if (isFormatExcluded(track)) {
                continue;
            }

            result.add(createQuality(track));
        }

        qualities = result;
    }

    protected E createQuality(Format track) {
        E quality = qualityFromFormat(track);
        // The quality is copied only when the formatted label differs; otherwise the instance from
        // qualityFromFormat is kept.
        String label = LabelFormatter.formatLabel(playbackContext.getPlayerConfiguration().getSourceItem(), quality);

        if (!ConversionUtils.areEqual(label, quality.getLabel())) {
            quality = createQualityWithLabel(quality, label);
        }

        return quality;
    }

    /**
     * Finds the first track selection whose selected format has a supported MIME type.
     */
    private TrackSelection findSelectedTrack(TrackSelectionArray trackSelections) {
        // Null entries are skipped, and the first selection whose format has a supported MIME type
        // wins.
        for (int i = 0; i < trackSelections.length; i++) {
            TrackSelection trackSelection = trackSelections.get(i);
            if (trackSelection != null) {
                Format format = trackSelection.getSelectedFormat();
                if (format != null && isSupportedMimeType(format.sampleMimeType)) {
                    return trackSelection;
                }
            }
        }
        return null;
    }

    protected void selectQuality(final String qualityId) {
        if (qualityId == null) {
            return;
        }

        // Find the renderer corresponding to the appropriate track type
        int rendererIndex = indexOfRenderer(rendererMapping, trackType);

        // Fetch the track groups
        MappedTrackInfo trackInfo = trackSelectorAdapter.getCurrentMappedTrackInfo();
        // Before any tracks are mapped there is nothing to override, so the request is dropped and
        // activeQuality stays unchanged.
        if (trackInfo == null) {
            return;
        }

        TrackGroupArray groups = trackInfo.getTrackGroups(rendererIndex);

        // Handle resetting to a default quality
        if (qualityId.equalsIgnoreCase("auto")) {
            Parameters parameters = trackSelectorAdapter.getParameters();
            ParametersBuilder builder = parameters.buildUpon();

            SelectionOverride override = parameters.getSelectionOverride(rendererIndex, groups);
            override = ConversionUtils.validateOverride(override, groups);

            if (override != null) {
                builder = ConversionUtils.applyOverride(builder, groups, rendererIndex, override);
            }
            trackSelectorAdapter.setParameters(builder);
            setActiveQuality(defaultQuality);
            return;
        }

        E quality = findQualityById(qualityId);
        if (quality == null) {
            // The ID does not belong to a known quality of this source
            return;
        }

        // Handle updating to an activeQuality that is already selected
        if (activeQuality != null && quality.getId().equals(activeQuality.getId())) {
            return;
        }

        // Generate the appropriate group and track index for the selected activeQuality
        Pair<Integer, Integer> trackIndexAndGroup = findTrackAndIndex(groups, qualityId);
        // IDs known to qualities but absent from this renderer's groups are dropped without
        // changing anything.
        if (trackIndexAndGroup == null) {
            return;
        }

        ParametersBuilder builder = trackSelectorAdapter.buildUponParameters();
        // The pair is (group index, track index), matching the argument order of
        // SelectionOverride. For example, an ID at track 2 of group 1 gives an override of group 1
        // with track 2.
        builder.setSelectionOverride(rendererIndex, groups, new SelectionOverride(
                trackIndexAndGroup.first, trackIndexAndGroup.second));
        trackSelectorAdapter.setParameters(builder);
        // This only marks the quality as pending. The loaded and decoded changes arrive later
        // through updateDownstreamFormat and onDecoderFormatChanged.
        setActiveQuality(quality);
    }

    private void setActiveQuality(E quality) {
        // Selecting an equal quality again fires no onPendingQualityChanged.
        if (ConversionUtils.areEqual(activeQuality, quality)) {
            return;
        }

        E previous = activeQuality;
        activeQuality = quality;
        onPendingQualityChanged(previous, activeQuality);
    }

    private void updateDownstreamFormat(Format format) {
        if (ConversionUtils.areEqual(format, downstreamFormat)) {
            return;
        }
        // Unknown formats are reported as a null quality, as with decoder formats.
        E quality = format == null ? null : findQualityById(format.id);
        E previous = downstreamFormat != null ? findQualityById(downstreamFormat.id) : null;
        downstreamFormat = format;
        onActiveQualityChanged(previous, quality);
    }

    /**
     * Searches for a quality matching the specified ID.
     *
     * @param qualityId the ID of the format to match against
     * @return a quality matching the specified ID, {@code null} if none was found
     */
    protected E findQualityById(String qualityId) {
        for (E quality : qualities) {
            if (quality.getId().equals(qualityId)) {
                return quality;
            }
        }

        return null;
    }

    /**
     * Gets the group index and track index corresponding to the quality
     * represented by the specified quality ID or {@code null} if not found.
     */
    public static Pair<Integer, Integer> findTrackAndIndex(TrackGroupArray groups,
                                                           String formatId) {
        // Search through all groups for the given format ID
        for (int groupIdx = 0; groupIdx < groups.length; groupIdx++) {
            int trackIdx = indexOfFormatId(groups.get(groupIdx), formatId);
            if (trackIdx >= 0) {
                return new Pair<>(groupIdx, trackIdx);
            }
        }
        return null;
    }

    /**
     * Maps a format ID to the ID of the format that should be played instead.
     */
    protected abstract String adaptFormatId(String formatId);

    protected abstract boolean isTrackSelectionEnabled();

    /**
     * Gets the index for the supplied format id, or -1 if not found.
     */
    protected static int indexOfFormatId(TrackGroup group, String formatId) {
        for (int formatIdx = 0; formatIdx < group.length; formatIdx++) {
            Format format = group.getFormat(formatIdx);
            // Formats without an ID are skipped, so a null formatId always gives -1.
            if (format.id != null && format.id.equals(formatId)) {
                return formatIdx;
            }
        }

        return -1;
    }

    /**
     * Finds a renderer of the specified type using the rendererMapping. If no renderer with the
     * specified <code>targetType</code> is found, -1 is returned.
     */
    protected static int indexOfRenderer(ExoPlayerAdapter mapping, int targetType) {
        int rendererCount = mapping.getRendererCount();
        // The first renderer of the requested type wins.
        for (int rendererIdx = 0; rendererIdx < rendererCount; rendererIdx++) {
            int rendererType = mapping.getRendererType(rendererIdx);
            if (rendererType == targetType) {
                return rendererIdx;
            }
        }
        return -1;
    }

    /**
     * Returns whether tracks with the given MIME type are handled by this selector.
     */
    protected abstract boolean isSupportedMimeType(String mimeType);

    /**
     * Returns boolean determining whether
     * or not the given track must be excluded from the list of qualities.
     */
    protected boolean isFormatExcluded(Format format) {
        // By default every format becomes a quality.
        return false;
    }
}
