/*
 * Builds the audio track list for local playback from the ExoPlayer track groups of the audio
 * renderer, and switches tracks through selection overrides. Each tracks-changed callback first
 * drops tracks whose groups vanished, then registers one AudioTrack per new non-empty group under
 * a counter-based id, and finally adopts the currently selected group as the current track.
 * tracksById and trackGroupsById share their keys and are updated together in putTrack,
 * removeTracks and reset. setAudio only installs an override on the track selector; only
 * updateCurrentTrack changes currentTrack. Start, stop and source unload all reset the maps, the
 * id counter and the initial-selection flag.
 */
package com.bitmovin.player.audio;

import com.bitmovin.player.api.event.data.AudioAddedEvent;
import com.bitmovin.player.api.event.data.AudioChangedEvent;
import com.bitmovin.player.api.event.data.AudioRemovedEvent;
import com.bitmovin.player.api.event.data.SourceUnloadedEvent;
import com.bitmovin.player.config.labeling.LabelingConfiguration;
import com.bitmovin.player.config.media.MediaSourceType;
import com.bitmovin.player.config.media.SourceItem;
import com.bitmovin.player.config.track.AudioTrack;
import com.bitmovin.player.config.track.MediaTrackRole;
import com.bitmovin.player.core.PlayerComponent;
import com.bitmovin.player.config.service.ConfigService;
import com.bitmovin.player.events.bus.EventEmitter;
import com.bitmovin.player.latency.LiveLatencyController;
import com.bitmovin.player.quality.audio.AudioQualityController;
import com.bitmovin.player.event.PlayerEventListener;
import com.bitmovin.player.exoplayer.ExoPlayerAdapter;
import com.bitmovin.player.exoplayer.TimelineListener;
import com.bitmovin.player.exoplayer.trackselection.CustomTrackSelector;
import com.bitmovin.player.track.roles.FormatRolesKt;
import com.bitmovin.player.util.helpers.ConversionUtils;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.util.MimeTypes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class LocalAudioTrackManager extends PlayerComponent implements AudioTrackSelector {

    /**
     * Track whose group the latest selections contain; null before the first selection and
     * whenever no audio group is selected.
     */
    private AudioTrack currentTrack;
    private Map<String, AudioTrack> tracksById;
    /**
     * TrackGroup behind each track, under the same id as in tracksById; setAudio needs both
     * entries.
     */
    private Map<String, TrackGroup> trackGroupsById;
    private EventEmitter eventEmitter;
    private ConfigService sourceStateProvider;
    private LiveLatencyController playbackTimeProvider;
    private AudioQualityController selectionController;
    private ExoPlayerAdapter rendererRegistry;
    private CustomTrackSelector trackSelector;

    /**
     * Next id to hand out; ids are decimal strings of this counter, so the first tracks after a
     * reset get 0, 1, 2.
     */
    private int audioIdCounter = 0;
    /**
     * True from a reset until the first current-track change. During that window addNewTracks may
     * flag the selected group as default, and notifyTrackChanged stays silent.
     */
    private boolean initialSelection = true;

    /**
     * Unloading clears all tracks without emitting removal events; the event is ignored while the
     * component isn't running.
     */
    private final PlayerEventListener<SourceUnloadedEvent> sourceUnloadedListener = event -> {
        if (!isRunning()) {
            return;
        }

        reset();
    };

    /**
     * Tracks are added before the current track is updated, so the selected group already has an
     * AudioTrack when getTrackForGroup looks it up.
     */
    private TimelineListener tracksChangedListener = new TimelineListener() {
        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            if (!isRunning()) {
                return;
            }

            addNewTracks(trackSelections);
            updateCurrentTrack(trackSelections);
        }
    };

    public LocalAudioTrackManager(EventEmitter eventEmitter, ConfigService sourceStateProvider, LiveLatencyController playbackTimeProvider, AudioQualityController selectionController, ExoPlayerAdapter rendererRegistry, CustomTrackSelector trackSelector) {
        this.eventEmitter = eventEmitter;
        this.sourceStateProvider = sourceStateProvider;
        this.playbackTimeProvider = playbackTimeProvider;
        this.selectionController = selectionController;
        this.rendererRegistry = rendererRegistry;
        this.trackSelector = trackSelector;

        this.tracksById = new HashMap<>();
        this.trackGroupsById = new HashMap<>();
    }

    @Override
    public AudioTrack getAudio() {
        return currentTrack;
    }

    @Override
    public AudioTrack[] getAvailableAudio() {
        return tracksById != null ? tracksById.values().toArray(new AudioTrack[tracksById.size()]) : new AudioTrack[0];
    }

    @Override
    public void setAudio(String identifier) {
        // Nothing happens for an unknown id, for the current track's id, when mapped track info is
        // absent, or when the renderer no longer holds the stored group.
        AudioTrack audioTrack = tracksById.get(identifier);
        TrackGroup trackGroup = trackGroupsById.get(identifier);

        if (audioTrack == null || trackGroup == null) {
            return;
        }

        if (currentTrack != null && audioTrack.getId().equals(currentTrack.getId())) {
            return;
        }

        int rendererIndex = findRendererIndex(C.TRACK_TYPE_AUDIO);
        MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();

        if (trackInfo == null) {
            return;
        }

        TrackGroupArray trackGroups = trackInfo.getTrackGroups(rendererIndex);
        // The override names the group by its position in the renderer's current array, so the
        // position is looked up by equality rather than stored.
        int groupIndex = indexOfGroup(trackGroup, trackGroups);

        if (groupIndex < 0) {
            return;
        }

        DefaultTrackSelector.ParametersBuilder parametersBuilder = trackSelector.buildUponParameters();
        parametersBuilder.setSelectionOverride(rendererIndex, trackGroups, ConversionUtils.createSelectionOverride(groupIndex));

        // When the quality controller reports itself valid, it takes a quality snapshot before the
        // new parameters are applied.
        if (selectionController.isValid()) {
            selectionController.snapshotQuality();
        }

        // currentTrack is not touched here; it changes only when updateCurrentTrack runs from
        // onTracksChanged.
        trackSelector.setParameters(parametersBuilder);
    }

    @Override
    public void start() {
        // reset runs after registration, so each run begins with empty maps, ids restarting at 0,
        // and initialSelection set.
        super.start();

        rendererRegistry.addEventListener(tracksChangedListener);
        eventEmitter.addListener(SourceUnloadedEvent.class, sourceUnloadedListener);

        reset();
    }

    @Override
    public void stop() {
        super.stop();

        rendererRegistry.removeEventListener(tracksChangedListener);
        eventEmitter.removeListener(SourceUnloadedEvent.class, sourceUnloadedListener);

        // Resetting after unregistering leaves the stopped manager with no tracks.
        reset();
    }

    /**
     * Clears state without emitting removal or change events.
     */
    private void reset() {
        currentTrack = null;
        tracksById.clear();
        trackGroupsById.clear();

        audioIdCounter = 0;
        initialSelection = true;
    }

    /**
     * Position of the first group equal to the given one, or -1.
     */
    private int indexOfGroup(TrackGroup group, TrackGroupArray groups) {
        for (int i = 0; i < groups.length; i++) {
            if (groups.get(i).equals(group)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Removal comes before addition, so a group that disappeared loses its entries first; if it
     * reappears later it gets a fresh id. New groups are detected by value equality with the
     * stored groups, so a group already known keeps its track and emits nothing.
     */
    private void addNewTracks(TrackSelectionArray trackSelections) {
        int rendererIndex = findRendererIndex(C.TRACK_TYPE_AUDIO);
        MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();

        if (trackInfo == null) {
            return;
        }

        TrackGroupArray trackGroups = trackInfo.getTrackGroups(rendererIndex);

        if (trackGroups == null) {
            return;
        }

        List<String> removedTrackIds = getRemovedTrackIds(trackGroups);
        removeTracks(removedTrackIds);

        // only the first matching group of the initial selection is marked as default
        boolean canSelectTracks = initialSelection;

        for (int i = 0; i < trackGroups.length; i++) {
            TrackGroup trackGroup = trackGroups.get(i);

            // An empty group has no format to describe, so it gets no track.
            if (trackGroup.length == 0) {
                continue;
            }

            if (!trackGroupsById.containsValue(trackGroup)) {
                boolean isCurrentTrackGroup = false;

                if (canSelectTracks) {
                    // Compared with the selected audio group; after the first match
                    // canSelectTracks turns false, so at most one new track per call is flagged
                    // default.
                    isCurrentTrackGroup = trackGroup.equals(getSelectedGroup(trackSelections));

                    if (isCurrentTrackGroup) {
                        canSelectTracks = false;
                    }
                }

                AudioTrack newTrack = createAudioTrack(trackGroup, isCurrentTrackGroup);
                putTrack(newTrack, trackGroup);

                eventEmitter.emit(new AudioAddedEvent(newTrack, getCurrentTime()));
            }
        }
    }

    /**
     * Compares by reference. getTrackForGroup returns the stored instance, so reselecting the same
     * group yields the same object and no event. A selected group with no stored track sets
     * currentTrack to null. For example, a switch from the group of id 0 to that of id 1 notifies
     * (track 0, track 1).
     */
    private void updateCurrentTrack(TrackSelectionArray trackSelections) {
        TrackGroup selectedGroup = getSelectedGroup(trackSelections);

        if (selectedGroup == null) {
            if (currentTrack != null) {
                AudioTrack previous = currentTrack;
                currentTrack = null;

                notifyTrackChanged(previous, null);
            }
        } else {
            AudioTrack track = getTrackForGroup(selectedGroup);

            if (currentTrack != track) {
                AudioTrack previous = currentTrack;
                currentTrack = track;

                notifyTrackChanged(previous, track);
            }
        }
    }

    private void notifyTrackChanged(AudioTrack previous, AudioTrack next) {
        // the first change after a reset is the initial selection and is not reported
        if (!initialSelection) {
            eventEmitter.emit(new AudioChangedEvent(previous, next));
        }

        // The flag is cleared after the first change whether or not it was reported, so later
        // changes are emitted.
        initialSelection = false;
    }

    /**
     * Both maps lose each id, but an event is emitted only for ids that had a track.
     */
    private void removeTracks(List<String> trackIds) {
        for (String trackId : trackIds) {
            AudioTrack removedTrack = tracksById.remove(trackId);
            trackGroupsById.remove(trackId);

            if (removedTrack != null) {
                eventEmitter.emit(new AudioRemovedEvent(removedTrack, getCurrentTime()));
            }
        }
    }

    private void putTrack(AudioTrack track, TrackGroup group) {
        tracksById.put(track.getId(), track);
        trackGroupsById.put(track.getId(), group);
    }

    /**
     * Language comes from the first format that has both an id and a language, and defaults to
     * unknown. For HLS the label starts as the first non-null format id; otherwise it starts as
     * the language. A configured audio labeler may then replace it. The url is empty and the id
     * takes the next counter value, e.g. 0 for the first track after a reset.
     */
    private AudioTrack createAudioTrack(TrackGroup group, boolean isDefault) {
        String language = getLanguage(group);
        language = language != null ? language : "unknown";

        String label;
        MediaSourceType sourceType = getSourceType();

        switch (sourceType) {
            case HLS:
                label = getTrackId(group);
                break;
            default:
                label = language;
                break;
        }

        AudioTrack audioTrack = new AudioTrack("", label, String.valueOf(audioIdCounter++), isDefault, language, getTrackRoles(group));
        String resolvedTrackLabel = resolveLabel(audioTrack);

        // Objects.equals also handles a null label, which an HLS group without format ids
        // produces.
        if (!Objects.equals(resolvedTrackLabel, label)) {
            audioTrack = new AudioTrack(audioTrack.getUrl(), resolvedTrackLabel, audioTrack.getId(), audioTrack.isDefault(), audioTrack.getLanguage(), audioTrack.getRoles());
        }

        return audioTrack;
    }

    /**
     * Falls back to the track's own label when the source item, its labeling configuration, the
     * audio labeler or the labeler's result is null.
     */
    private String resolveLabel(AudioTrack audioTrack) {
        SourceItem sourceItem = sourceStateProvider.getPlayerConfiguration().getSourceItem();

        if (sourceItem == null) {
            return audioTrack.getLabel();
        }

        LabelingConfiguration labelingConfiguration = sourceItem.getLabelingConfiguration();

        if (labelingConfiguration == null) {
            return audioTrack.getLabel();
        }

        if (labelingConfiguration.getAudioLabeler() == null) {
            return audioTrack.getLabel();
        }

        String labeledTrackLabel = labelingConfiguration.getAudioLabeler().getAudioLabel(audioTrack);

        if (labeledTrackLabel == null) {
            return audioTrack.getLabel();
        }

        return labeledTrackLabel;
    }

    /**
     * Reverse lookup by value equality over trackGroupsById; null when no stored group matches.
     */
    private AudioTrack getTrackForGroup(TrackGroup group) {
        for (Map.Entry<String, TrackGroup> entry : trackGroupsById.entrySet()) {
            if (entry.getValue().equals(group)) {
                return tracksById.get(entry.getKey());
            }
        }

        return null;
    }

    private boolean containsGroup(TrackGroup group, TrackGroupArray groups) {
        for (int i = 0; i < groups.length; i++) {
            if (groups.get(i).equals(group)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ids whose stored group no longer appears, by equality, in the new renderer group array.
     */
    private List<String> getRemovedTrackIds(TrackGroupArray newGroups) {
        List<String> results = new ArrayList<>();

        for (Map.Entry<String, TrackGroup> entry : trackGroupsById.entrySet()) {
            if (!containsGroup(entry.getValue(), newGroups)) {
                results.add(entry.getKey());
            }
        }

        return results;
    }

    /**
     * A substring test against the audio base type, so any sample MIME type containing it counts.
     */
    private boolean isAudioMimeType(String mimeType) {
        return mimeType != null && mimeType.contains(MimeTypes.BASE_TYPE_AUDIO);
    }

    /**
     * Returns the group of the first selection whose selected format has an audio sample MIME
     * type. Null selections and null formats are skipped, and null is returned when none
     * qualifies.
     */
    private TrackGroup getSelectedGroup(TrackSelectionArray trackSelection) {
        for (int i = 0; i < trackSelection.length; i++) {
            TrackSelection selection = trackSelection.get(i);

            if (selection == null) {
                continue;
            }

            Format trackFormat = selection.getSelectedFormat();

            if (trackFormat == null) {
                continue;
            }

            if (isAudioMimeType(trackFormat.sampleMimeType)) {
                return selection.getTrackGroup();
            }
        }

        return null;
    }

    /**
     * Formats without an id are skipped; returns the first language found, or null.
     */
    private String getLanguage(TrackGroup trackGroup) {
        if (trackGroup == null) {
            return null;
        }

        for (int i = 0; i < trackGroup.length; i++) {
            Format trackFormat = trackGroup.getFormat(i);

            if (trackFormat.id == null) {
                continue;
            }

            if (trackFormat.language != null) {
                return trackFormat.language;
            }
        }

        return null;
    }

    /**
     * First non-null format id in the group, or null when every format lacks one.
     */
    private String getTrackId(TrackGroup trackGroup) {
        String primaryTrackId = null;

        for (int i = 0; i < trackGroup.length; i++) {
            primaryTrackId = trackGroup.getFormat(i).id;

            if (primaryTrackId != null) {
                break;
            }
        }

        return primaryTrackId;
    }

    /**
     * Roles come from the first format that has an id. A group with no such format, and a null
     * group, yield an unmodifiable empty list.
     */
    private List<MediaTrackRole> getTrackRoles(TrackGroup trackGroup) {
        if (trackGroup == null) {
            return Collections.unmodifiableList(new ArrayList<>());
        }

        for (int i = 0; i < trackGroup.length; i++) {
            Format trackFormat = trackGroup.getFormat(i);

            if (trackFormat.id == null) {
                continue;
            }

            return FormatRolesKt.toMediaTrackRoles(trackFormat);
        }

        return Collections.unmodifiableList(new ArrayList<>());
    }

    /**
     * Index of the first renderer of the given type, or -1 when none matches.
     */
    private int findRendererIndex(int trackType) {
        for (int i = 0; i < rendererRegistry.getRendererCount(); i++) {
            if (rendererRegistry.getRendererType(i) == trackType) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Unlike the 0 returned by the cast manager, negative infinity is returned while the time
     * controller has not started.
     */
    private double getCurrentTime() {
        if (!playbackTimeProvider.isStarted()) {
            return Double.NEGATIVE_INFINITY;
        }

        return playbackTimeProvider.getCurrentTime();
    }

    private MediaSourceType getSourceType() {
        return sourceStateProvider.getPlayerConfiguration().getSourceItem().getType();
    }
}
