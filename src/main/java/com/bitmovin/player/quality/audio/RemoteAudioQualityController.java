/*
 * Mirrors a cast receiver's audio quality state through messages on playerEventBus. Quality lists
 * and change notices arrive through two listeners that exist only between start and stop.
 * setAudioQuality only sends a request to the receiver. selectedQuality changes only when the
 * receiver reports a change back. getPlaybackAudioData reads the last player state, and
 * snapshotQuality does nothing here.
 */
package com.bitmovin.player.quality.audio;

import com.bitmovin.player.api.event.data.AudioQualityChangedEvent;
import com.bitmovin.player.config.quality.AudioQuality;
import com.bitmovin.player.cast.remote.CastMessagingService;
import com.bitmovin.player.config.service.ConfigService;
import com.bitmovin.player.events.bus.EventEmitter;
import com.bitmovin.player.qualityselection.BaseCastQualitySelector;
import com.bitmovin.player.event.PlayerEventListener;
import com.bitmovin.player.services.cast.event.data.GetAvailableAudioQualitiesEvent;
import com.bitmovin.player.services.cast.event.data.RemoteAudioQualityChangedEvent;

public class RemoteAudioQualityController
    extends BaseCastQualitySelector<AudioQuality>
    implements AudioQualityController {

    private final PlayerEventListener<GetAvailableAudioQualitiesEvent>
        availableQualitiesListener = event -> updateQualities(event.getAudioQualities());

    private final PlayerEventListener<RemoteAudioQualityChangedEvent>
        qualityChangedListener = event -> {
        // A change notice without a target id is ignored.
        if (event.getTargetQualityId() == null) {
            return;
        }

        final AudioQuality newQuality = findQuality(event.getTargetQualityId());
        // Both ids are resolved against the current list. An unknown source id gives a null old
        // quality, which still lets the event through.
        final AudioQuality oldQuality = findQuality(event.getSourceQualityId());
        // Reference comparison: nothing is emitted if the target is unknown or resolves to the
        // same entry as the source.
        if (newQuality != null && newQuality != oldQuality) {
            selectedQuality = newQuality;
            eventBus.emit(new AudioQualityChangedEvent(oldQuality, selectedQuality));
        }
    };

    public RemoteAudioQualityController(final CastMessagingService messagingService,
                                        final EventEmitter eventBus,
                                        final ConfigService configService) {
        // Passes the query name and the shared auto quality to the base class.
        super("getAvailableAudioQualities",
            AudioQualityController.AUTO_QUALITY,
            messagingService, eventBus, configService);
    }

    @Override
    public void snapshotQuality() {
        // not implemented for RemoteAudioQualityController
    }

    // AudioQualityController interface implementation

    @Override
    public AudioQuality getAudioQuality() {
        return selectedQuality;
    }

    @Override
    public AudioQuality[] getAvailableAudioQualities() {
        return qualities.toArray(new AudioQuality[qualities.size()]);
    }

    @Override
    public AudioQuality getPlaybackAudioData() {
        // Null until the base class holds a player state.
        return playerState != null ? playerState.getPlaybackAudioData() : null;
    }

    @Override
    public void setAudioQuality(final String id) {
        // Only sends a request. getAudioQuality keeps the old value until a
        // RemoteAudioQualityChangedEvent from the receiver arrives.
        playerEventBus.sendMessage("setAudioQuality", id);
    }

    // PlayerComponent interface implementation

    @Override
    public void start() {
        super.start();
        // Listeners are added after super.start. stop removes them before super.stop, the reverse
        // order.
        playerEventBus.addListener(GetAvailableAudioQualitiesEvent.class, availableQualitiesListener);
        playerEventBus.addListener(RemoteAudioQualityChangedEvent.class, qualityChangedListener);
    }

    @Override
    public void stop() {
        playerEventBus.removeListener(GetAvailableAudioQualitiesEvent.class, availableQualitiesListener);
        playerEventBus.removeListener(RemoteAudioQualityChangedEvent.class, qualityChangedListener);
        super.stop();
    }

    @Override
    protected AudioQuality createQualityWithLabel(final AudioQuality quality, final String displayedName) {
        // Copies every field but the label, and keeps the id that findQuality looks up.
        return new AudioQuality(quality.getId(), displayedName, quality.getBitrate(), quality.getCodec());
    }
}
