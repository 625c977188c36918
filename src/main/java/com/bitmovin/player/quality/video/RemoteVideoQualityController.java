/*
 * Mirrors a cast receiver's video quality state through messages on playerEventBus. Quality lists
 * and change notices arrive through two listeners that exist only between start and stop.
 * setVideoQuality only sends a request to the receiver, so selectedQuality changes only when the
 * receiver reports a change back. getPlaybackVideoData reads the last player state held by the
 * base class, if any.
 */
package com.bitmovin.player.quality.video;

import com.bitmovin.player.api.event.data.VideoQualityChangedEvent;
import com.bitmovin.player.config.quality.VideoQuality;
import com.bitmovin.player.cast.remote.CastMessagingService;
import com.bitmovin.player.config.service.ConfigService;
import com.bitmovin.player.events.bus.EventEmitter;
import com.bitmovin.player.qualityselection.BaseCastQualitySelector;
import com.bitmovin.player.event.PlayerEventListener;
import com.bitmovin.player.services.cast.event.data.GetAvailableVideoQualitiesEvent;
import com.bitmovin.player.services.cast.event.data.RemoteVideoQualityChangedEvent;

public class RemoteVideoQualityController
    extends BaseCastQualitySelector<VideoQuality>
    implements VideoQualityController {

    private final PlayerEventListener<GetAvailableVideoQualitiesEvent>
        availableQualitiesListener = event -> updateQualities(event.getVideoQualities());

    private final PlayerEventListener<RemoteVideoQualityChangedEvent>
        qualityChangedListener = event -> {
        // A change notice without a target id is ignored.
        if (event.getTargetQualityId() == null) {
            return;
        }

        final VideoQuality newQuality = findQuality(event.getTargetQualityId());
        // Both ids are resolved against the current list. An unknown source id gives a null old
        // quality, which still lets the event through.
        final VideoQuality oldQuality = findQuality(event.getSourceQualityId());
        // Reference comparison: nothing is emitted if the target is unknown or resolves to the
        // same entry as the source.
        if (newQuality != null && newQuality != oldQuality) {
            selectedQuality = newQuality;
            eventBus.emit(new VideoQualityChangedEvent(oldQuality, selectedQuality));
        }
    };

    public RemoteVideoQualityController(final CastMessagingService messagingService,
                                        final EventEmitter eventBus,
                                        final ConfigService configService) {
        super("getAvailableVideoQualities",
            VideoQualityController.AUTO_QUALITY,
            messagingService, eventBus, configService);
    }

    // VideoQualityController interface implementation

    @Override
    public VideoQuality[] getAvailableVideoQualities() {
        return qualities.toArray(new VideoQuality[qualities.size()]);
    }

    @Override
    public VideoQuality getPlaybackVideoData() {
        // Null until the base class holds a player state.
        return playerState != null ? playerState.getPlaybackVideoData() : null;
    }

    @Override
    public VideoQuality getVideoQuality() {
        return selectedQuality;
    }

    @Override
    public void setVideoQuality(final String id) {
        // Only sends a request. getVideoQuality keeps the old value until a
        // RemoteVideoQualityChangedEvent from the receiver arrives.
        playerEventBus.sendMessage("setVideoQuality", id);
    }

    // PlayerComponent interface implementation
    
    @Override
    public void start() {
        super.start();
        // Listeners are added after super.start. stop removes them before super.stop, the reverse
        // order.
        playerEventBus.addListener(GetAvailableVideoQualitiesEvent.class, availableQualitiesListener);
        playerEventBus.addListener(RemoteVideoQualityChangedEvent.class, qualityChangedListener);
    }

    @Override
    public void stop() {
        playerEventBus.removeListener(GetAvailableVideoQualitiesEvent.class, availableQualitiesListener);
        playerEventBus.removeListener(RemoteVideoQualityChangedEvent.class, qualityChangedListener);
        super.stop();
    }

    @Override
    protected VideoQuality createQualityWithLabel(final VideoQuality quality, final String displayedName) {
        // Copies every field but the label, and keeps the id that findQuality looks up.
        return new VideoQuality(
            quality.getId(),
            displayedName,
            quality.getBitrate(),
            quality.getCodec(),
            quality.getFrameRate(),
            quality.getWidth(),
            quality.getHeight()
        );
    }
}
