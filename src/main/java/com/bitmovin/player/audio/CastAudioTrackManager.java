/*
 * Mirrors a cast receiver's audio tracks locally and passes track switches on to it. Receiver
 * messages arrive through listeners that start registers and stop removes. A loaded source, or the
 * first ready player state, triggers a getAvailableAudio request, and syncTracks reconciles the
 * reply with the stored list. Single added or removed messages update the list one track at a
 * time. Later player states carry the receiver's active track, which setCurrentTrackById adopts
 * and announces. setAudio only sends a request, and a cast stop clears all stored state.
 */
package com.bitmovin.player.audio;

import com.bitmovin.player.api.event.data.AudioAddedEvent;
import com.bitmovin.player.api.event.data.AudioChangedEvent;
import com.bitmovin.player.api.event.data.AudioRemovedEvent;
import com.bitmovin.player.api.event.data.CastStoppedEvent;
import com.bitmovin.player.api.event.data.SourceLoadedEvent;
import com.bitmovin.player.cast.PlayerState;
import com.bitmovin.player.config.track.AudioTrack;
import com.bitmovin.player.config.track.Track;
import com.bitmovin.player.core.PlayerComponent;
import com.bitmovin.player.cast.remote.CastMessagingService;
import com.bitmovin.player.config.service.ConfigService;
import com.bitmovin.player.events.bus.EventEmitter;
import com.bitmovin.player.latency.LiveLatencyController;
import com.bitmovin.player.event.PlayerEventListener;
import com.bitmovin.player.services.cast.event.data.GetAvailableAudioEvent;
import com.bitmovin.player.services.cast.event.data.PlayerStateEvent;
import com.bitmovin.player.util.helpers.ConversionUtils;
import com.bitmovin.player.util.track.LabelFormatter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CastAudioTrackManager extends PlayerComponent implements AudioTrackSelector {

    private static Logger logger = LoggerFactory.getLogger(CastAudioTrackManager.class);

    private CastMessagingService castMessenger;
    private EventEmitter eventBus;
    /**
     * Supplies the player configuration whose source item feeds label resolution.
     */
    private ConfigService sourceProvider;
    /**
     * Supplies the playback time stamped on emitted added and removed events; see getCurrentTime.
     */
    private LiveLatencyController timeProvider;

    /**
     * Tracks known from the receiver, kept in insertion order; lookups scan it linearly by id.
     */
    private List<AudioTrack> availableTracks;
    /**
     * Last track the receiver reported as active; null until the first such report and after a
     * reset.
     */
    private AudioTrack currentTrack;
    /**
     * False until the receiver first reports a ready state after start or a cast stop; decides
     * whether player states are read for the active track.
     */
    private boolean sourceReady = false;

    /**
     * On each source load the full track list is requested; the reply arrives as a
     * GetAvailableAudioEvent.
     */
    private final PlayerEventListener<SourceLoadedEvent> sourceLoadedListener = event -> {
        this.castMessenger.sendMessage("getAvailableAudio");
    };

    /**
     * Replies to getAvailableAudio are reconciled with the stored list rather than replacing it.
     */
    private final PlayerEventListener<GetAvailableAudioEvent> availableAudioListener = event -> {
        syncTracks(event.getAudioTracks());
    };

    /**
     * Adds a single track the receiver announced, applying the configured label resolution first,
     * and re-emits the addition on the local bus.
     */
    private final PlayerEventListener<AudioAddedEvent> audioAddedListener = new PlayerEventListener<AudioAddedEvent>() {
        @Override
        public void onEvent(AudioAddedEvent event) {
            if (event.getAudioTrack() == null) {
                return;
            }

            AudioTrack audioTrack = event.getAudioTrack();

            // Tracks without an id, or whose id is already stored, are ignored, so a duplicate add
            // emits nothing.
            if (audioTrack.getId() != null && findTrackById(audioTrack.getId()) == null) {
                String resolvedTrackLabel = LabelFormatter.resolveAudioLabel(sourceProvider.getPlayerConfiguration().getSourceItem(), audioTrack);

                // The track is rebuilt with all other fields copied, only when the resolved label
                // differs from the received one.
                if (!resolvedTrackLabel.equals(audioTrack.getLabel())) {
                    audioTrack = new AudioTrack(audioTrack.getUrl(), resolvedTrackLabel, audioTrack.getId(), audioTrack.isDefault(), audioTrack.getLanguage(), audioTrack.getRoles());
                }

                availableTracks.add(audioTrack);

                eventBus.emit(new AudioAddedEvent(audioTrack, getCurrentTime()));
            }
        }
    };

    private final PlayerEventListener<AudioRemovedEvent> audioRemovedListener = new PlayerEventListener<AudioRemovedEvent>() {
        @Override
        public void onEvent(AudioRemovedEvent event) {
            if (event.getAudioTrack() == null) {
                return;
            }

            AudioTrack audioTrack = event.getAudioTrack();

            // Presence is checked by id before the stored track is removed and the removal is
            // re-emitted.
            AudioTrack storedTrack = findTrackById(audioTrack.getId());
            if (storedTrack == null) {
                return;
            }

            availableTracks.remove(storedTrack);

            // The event carries the track as received, not the stored instance, whose label may
            // have been resolved differently.
            eventBus.emit(new AudioRemovedEvent(audioTrack, getCurrentTime()));
        }
    };

    /**
     * Before readiness, player states only serve as the trigger for a track request; afterwards,
     * each state that carries an audio track updates the current selection.
     */
    private final PlayerEventListener<PlayerStateEvent> playerStateListener = event -> {
        PlayerState playerState = event.getPlayerState();

        if (playerState == null) {
            return;
        }

        // the track list is requested once the receiver reports being ready
        if (!sourceReady) {
            if (playerState.isReady()) {
                sourceReady = true;
                castMessenger.sendMessage("getAvailableAudio");
            }

            // States received while not ready, including the first ready one, never set the
            // current track.
            return;
        }

        Track currentAudio = playerState.getAudio();

        if (currentAudio == null) {
            return;
        }

        // An id that is not stored leaves currentTrack unchanged, because findTrackById yields
        // null and isTrackChanged then returns false.
        setCurrentTrackById(currentAudio.getId());
    };

    /**
     * Clearing sourceReady makes the next ready state request the track list again.
     */
    private final PlayerEventListener<CastStoppedEvent> castStoppedListener = event -> {
        resetState();
    };

    public CastAudioTrackManager(CastMessagingService castMessenger, EventEmitter eventBus, ConfigService sourceProvider, LiveLatencyController timeProvider) {
        this.castMessenger = castMessenger;
        this.eventBus = eventBus;
        this.sourceProvider = sourceProvider;
        this.timeProvider = timeProvider;

        this.availableTracks = new ArrayList<>();
        this.currentTrack = null;
    }

    @Override
    public AudioTrack getAudio() {
        return currentTrack;
    }

    @Override
    public AudioTrack[] getAvailableAudio() {
        // The returned array is created here, so writing into it does not alter the stored list.
        return availableTracks.toArray(new AudioTrack[availableTracks.size()]);
    }

    @Override
    public void setAudio(String identifier) {
        // Unknown ids and the id of the current track are ignored. Otherwise only a setAudio
        // message is sent, and currentTrack changes later, when a player state reports the new
        // track.
        AudioTrack oldTrack = currentTrack;
        AudioTrack newTrack = findTrackById(identifier);

        if (!isTrackChanged(oldTrack, newTrack)) {
            return;
        }

        castMessenger.sendMessage("setAudio", identifier);
    }

    /**
     * Receiver messages come through castMessenger, while the cast stop comes from the local event
     * bus.
     */
    @Override
    public void start() {
        super.start();

        castMessenger.addListener(GetAvailableAudioEvent.class, availableAudioListener);
        castMessenger.addListener(AudioAddedEvent.class, audioAddedListener);
        castMessenger.addListener(AudioRemovedEvent.class, audioRemovedListener);
        castMessenger.addListener(PlayerStateEvent.class, playerStateListener);
        castMessenger.addListener(SourceLoadedEvent.class, sourceLoadedListener);
        eventBus.addListener(CastStoppedEvent.class, castStoppedListener);
    }

    @Override
    public void stop() {
        // Unregisters the same listener instances that start added; unlike a cast stop, the stored
        // tracks are kept.
        castMessenger.removeListener(GetAvailableAudioEvent.class, availableAudioListener);
        castMessenger.removeListener(AudioAddedEvent.class, audioAddedListener);
        castMessenger.removeListener(AudioRemovedEvent.class, audioRemovedListener);
        castMessenger.removeListener(PlayerStateEvent.class, playerStateListener);
        castMessenger.removeListener(SourceLoadedEvent.class, sourceLoadedListener);
        eventBus.removeListener(CastStoppedEvent.class, castStoppedListener);

        super.stop();
    }

    /**
     * Clears everything without emitting removal or change events.
     */
    private void resetState() {
        availableTracks.clear();
        currentTrack = null;

        sourceReady = false;
    }

    /**
     * Emits AudioChangedEvent only for a real change. For example, with stored ids 1 and 2 and 1
     * current, a report of 2 emits (1, 2), while a repeated report of 1 emits nothing.
     */
    private void setCurrentTrackById(String identifier) {
        AudioTrack trackFromId = findTrackById(identifier);

        if (!isTrackChanged(currentTrack, trackFromId)) {
            return;
        }

        AudioTrack previous = currentTrack;
        currentTrack = trackFromId;

        eventBus.emit(new AudioChangedEvent(previous, currentTrack));
    }

    /**
     * A change needs a non-null target; with no old track any target counts, otherwise the two ids
     * must differ according to ConversionUtils.areEqual.
     */
    private boolean isTrackChanged(AudioTrack old, AudioTrack _new) {
        return _new != null && (old == null || !ConversionUtils.areEqual(old.getId(), _new.getId()));
    }

    /**
     * Returns the first stored track whose id equals the given id, or null.
     */
    private AudioTrack findTrackById(String identifier) {
        for (int i = 0; i < availableTracks.size(); i++) {
            if (availableTracks.get(i).getId().equals(identifier)) {
                return availableTracks.get(i);
            }
        }

        return null;
    }

    /**
     * Reconciles the stored list with the receiver's full list by id. tracksToRemove starts as a
     * copy of the stored list, and each received id found there is struck from it; received tracks
     * that are left over become additions. For example, stored a and b with received b and c
     * remove a, add c and leave b untouched. Removals are applied and emitted before additions.
     */
    private void syncTracks(AudioTrack[] receivedTracks) {
        ArrayList<AudioTrack> tracksToAdd = new ArrayList<AudioTrack>();
        ArrayList<AudioTrack> tracksToRemove = new ArrayList<AudioTrack>(this.availableTracks);

        for (int i = 0; i < receivedTracks.length; i++) {
            AudioTrack track = receivedTracks[i];

            if (track == null) {
                continue;
            }

            // don't add track if it's already part of tracksToRemove list
            if (removeMatchingTrack(tracksToRemove, track)) {
                continue;
            }

            // track not in tracksToRemove and not added yet - add it
            String resolvedLabel = LabelFormatter.resolveAudioLabel(sourceProvider.getPlayerConfiguration().getSourceItem(), track);
            if (!resolvedLabel.equals(track.getLabel())) {
                // replace audio track label
                track = new AudioTrack(track.getUrl(), resolvedLabel, track.getId(), track.isDefault(), track.getLanguage(), track.getRoles());
                // The relabelled track is also written back into the caller's array.
                receivedTracks[i] = track;
            }
            tracksToAdd.add(track);
        }

        // Nothing to add/remove
        if (tracksToAdd.size() == 0 && tracksToRemove.size() == 0) {
            return;
        }

        Iterator<AudioTrack> iterator = tracksToRemove.iterator();

        while (iterator.hasNext()) {
            AudioTrack track = iterator.next();
            availableTracks.remove(track);
            eventBus.emit(new AudioRemovedEvent(track, getCurrentTime()));
        }

        iterator = tracksToAdd.iterator();

        while (iterator.hasNext()) {
            AudioTrack track = iterator.next();
            availableTracks.add(track);
            eventBus.emit(new AudioAddedEvent(track, getCurrentTime()));
        }
    }

    /**
     * Removes only the first element with a matching id. A received id that appears twice
     * therefore matches once, and its second copy is treated as a new track.
     */
    private static <T extends Track> boolean removeMatchingTrack(List<T> trackList, T trackToFind) {
        Iterator<T> iterator = trackList.iterator();

        while (iterator.hasNext()) {
            T t = iterator.next();

            if (ConversionUtils.areEqual(trackToFind.getId(), t.getId())) {
                iterator.remove();
                return true;
            }
        }

        return false;
    }

    /**
     * Playback time for emitted events, or 0 while the time controller has not started.
     */
    private double getCurrentTime() {
        if (!timeProvider.isStarted()) {
            return 0;
        }

        return timeProvider.getCurrentTime();
    }
}
