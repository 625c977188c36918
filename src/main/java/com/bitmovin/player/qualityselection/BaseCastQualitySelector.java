package com.bitmovin.player.qualityselection;

import com.bitmovin.player.api.event.data.CastStoppedEvent;
import com.bitmovin.player.api.event.data.ReadyEvent;
import com.bitmovin.player.api.event.data.SourceLoadedEvent;
import com.bitmovin.player.api.event.data.SourceUnloadedEvent;
import com.bitmovin.player.cast.PlayerState;
import com.bitmovin.player.config.quality.Quality;
import com.bitmovin.player.core.EventRegistry;
import com.bitmovin.player.core.PlayerComponent;
import com.bitmovin.player.cast.remote.CastMessagingService;
import com.bitmovin.player.config.service.ConfigService;
import com.bitmovin.player.events.bus.EventEmitter;
import com.bitmovin.player.event.PlayerEventListener;
import com.bitmovin.player.services.cast.event.data.PlayerStateEvent;
import com.bitmovin.player.util.helpers.ConversionUtils;
import com.bitmovin.player.util.helper.LabelFormatter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.Validate;

/**
 * Keeps the qualities reported by a remote cast player. It asks the remote for them when a source
 * loads and when the remote first reports being ready.
 */
public abstract class BaseCastQualitySelector<E extends Quality> extends PlayerComponent
        implements EventRegistry {
    /**
     * Boolean determining whether or not the remote player has reported being ready.
     */
    protected boolean ready = false;

    protected CastMessagingService playerEventBus;
    protected EventEmitter eventBus;
    protected ConfigService playbackContext;

    /**
     * The selected quality; set to the default quality on reset.
     */
    protected E selectedQuality;

    /**
     * Message that asks the remote player for its available qualities, sent when a source is
     * loaded or the remote player becomes ready.
     */
    private final String availableQualitiesMessage;

    /**
     * Quality that is used after a reset and for "auto".
     * Must be non-null.
     */
    private final E defaultQuality;

    /**
     * Field containing the latest {@link PlayerState} reported by the remote player.
     * This is used to update the ready status.
     */
    protected PlayerState playerState;

    /**
     * List of qualities. It gets emptied on reset.
     */
    protected List<E> qualities;

    public BaseCastQualitySelector(String availableQualitiesMessage, E defaultQuality,
                                   CastMessagingService playerEventBus,
                                   EventEmitter eventBus,
                                   ConfigService playbackContext) {
        Validate.notNull(availableQualitiesMessage);
        Validate.notNull(defaultQuality);

        this.playerEventBus = playerEventBus;
        this.eventBus = eventBus;
        this.playbackContext = playbackContext;
        this.availableQualitiesMessage = availableQualitiesMessage;
        this.defaultQuality = defaultQuality;

        qualities = new ArrayList<>();
        reset();
    }

    private final PlayerEventListener<SourceLoadedEvent> sourceLoadedListener = new PlayerEventListener<SourceLoadedEvent>() {
        @Override
        public void onEvent(SourceLoadedEvent event) {
            // This is sent on every source load, whether or not the remote has reported ready.
            playerEventBus.sendMessage(availableQualitiesMessage);
        }
    };

    /**
     * A cast stop and a source unload both clear the qualities and the ready flag, so the next
     * ready state sends availableQualitiesMessage again.
     */
    private final PlayerEventListener<CastStoppedEvent> castStoppedListener = event -> reset();

    private final PlayerEventListener<PlayerStateEvent> playerStateListener
            = new PlayerEventListener<PlayerStateEvent>() {
        @Override
        public void onEvent(PlayerStateEvent event) {
            PlayerState playerState = event.getPlayerState();
            // Events without a state are ignored and keep the previously stored state.
            if (playerState == null) {
                return;
            }

            BaseCastQualitySelector.this.playerState = playerState;
            // This fires only on the first ready state after a reset, so the request is sent once
            // per readiness.
            if (!ready && playerState.isReady()) {
                ready = true;

                playerEventBus.sendMessage(availableQualitiesMessage);
            }
        }
    };

    private final PlayerEventListener<SourceUnloadedEvent> sourceUnloadedListener = event -> reset();

    @Override
    public void start() {
        super.start();

        playerEventBus.addListener(PlayerStateEvent.class, playerStateListener);
        playerEventBus.addListener(SourceLoadedEvent.class, sourceLoadedListener);
        eventBus.addListener(CastStoppedEvent.class, castStoppedListener);
        eventBus.addListener(SourceUnloadedEvent.class, sourceUnloadedListener);
    }

    @Override
    public void stop() {
        playerEventBus.removeListener(PlayerStateEvent.class, playerStateListener);
        playerEventBus.removeListener(SourceLoadedEvent.class, sourceLoadedListener);
        eventBus.removeListener(CastStoppedEvent.class, castStoppedListener);
        eventBus.removeListener(SourceUnloadedEvent.class, sourceUnloadedListener);

        super.stop();
    }

    protected void reset() {
        qualities.clear();
        // selectedQuality is never null after a reset, since defaultQuality is required to be
        // non-null.
        selectedQuality = defaultQuality;
        ready = false;
        playerState = null;
    }

    /**
     * Updates the list of qualities
     */
    protected void updateQualities(E[] newQualities) {
        // Each incoming quality whose ID matches is removed from this copy, so what remains at the
        // end are qualities the remote no longer reports. Matched qualities keep the existing
        // instance and label.
        List<E> oldQualities = new ArrayList<>(qualities);
        List<E> changedQualities = new ArrayList<>();

        // Calculate difference between the old and new sets of qualities
        for (int i = 0; i < newQualities.length; i++) {
            if (newQualities[i] == null) {
                // Empty entries are skipped
                continue;
            }

            if (!removeMatching(oldQualities, newQualities[i])) {
                // This is a newly added quality so format and add it to the result
                String label = LabelFormatter.formatLabel(playbackContext.getPlayerConfiguration().getSourceItem(), newQualities[i]);

                if (!label.equals(newQualities[i].getLabel())) {
                    // The caller's array entry is replaced, so the caller also sees the relabelled
                    // quality.
                    newQualities[i] = createQualityWithLabel(newQualities[i], label);
                }

                changedQualities.add(newQualities[i]);
            }
        }

        // Nothing was added or removed
        if (changedQualities.size() == 0 && oldQualities.size() == 0) {
            return;
        }

        // Remove old qualities that are no longer present in the remote
        for (E quality : oldQualities) {
            // These are the same instances copied from qualities, so each remove finds its
            // element.
            qualities.remove(quality);
        }

        // Add new qualities
        for (E quality : changedQualities) {
            // New qualities are appended in the order of the incoming array.
            qualities.add(quality);
        }

        eventBus.emit(new ReadyEvent());
    }

    /**
     * Returns a version of the given {@link Quality} that contains the specified label.
     *
     * @param quality the quality to base the returned value on
     * @param label   the label to use in the returned quality
     * @return the quality matching the specified quality with the given label applied
     */
    protected abstract E createQualityWithLabel(E quality, String label);

    protected E findQuality(String qualityId) {
        // Unlike the ExoPlayer selector, "auto" must match exactly here.
        if (ConversionUtils.areEqual(qualityId, "auto")) {
            // "auto" maps to the default quality
            return defaultQuality;
        }

        for (E quality : qualities) {
            if (ConversionUtils.areEqual(quality.getId(), qualityId)) {
                return quality;
            }
        }

        return null;
    }

    /**
     * Removes the first quality with a matching ID from the list and returns a value indicating
     * whether or not a quality has been removed.
     */
    protected static <T extends Quality> boolean removeMatching(List<T> list, T quality) {
        // Only the first entry with a matching ID is removed; later duplicates stay in the list.
        Iterator<T> iterator = list.iterator();
        while (iterator.hasNext()) {
            T testQuality = iterator.next();
            if (ConversionUtils.areEqual(quality.getId(), testQuality.getId())) {
                iterator.remove();
                return true;
            }
        }
        return false;
    }
}
