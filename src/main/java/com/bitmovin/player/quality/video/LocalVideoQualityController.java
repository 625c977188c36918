/*
 * Turns ExoPlayer video track formats, minus trick-play ones, into VideoQuality entries with
 * resolution, bitrate, codec and frame rate. Quality changes are reported as events, mapped the
 * same way as for audio. Track selection and format id redirects depend on an adaptation that is
 * reloaded from the player configuration each time the base class resets its qualities. Without
 * one, isTrackSelectionEnabled is false. start installs the base class's formatIndexResolver on
 * the track selector adapter and stop removes it, both before delegating to super.
 */
package com.bitmovin.player.quality.video;

import com.bitmovin.player.api.event.data.VideoDownloadQualityChangedEvent;
import com.bitmovin.player.api.event.data.VideoPlaybackQualityChangedEvent;
import com.bitmovin.player.api.event.data.VideoQualityChangedEvent;
import com.bitmovin.player.config.AdaptationConfiguration;
import com.bitmovin.player.config.adaptation.VideoAdaptation;
import com.bitmovin.player.config.adaptation.data.VideoAdaptationData;
import com.bitmovin.player.config.quality.VideoQuality;
import com.bitmovin.player.config.service.ConfigService;
import com.bitmovin.player.events.bus.EventEmitter;
import com.bitmovin.player.qualityselection.BaseQualitySelector;
import com.bitmovin.player.exoplayer.ExoPlayerAdapter;
import com.bitmovin.player.track.roles.FormatRolesKt;
import com.bitmovin.player.exoplayer.trackselection.CustomTrackSelector;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;

public class LocalVideoQualityController
    extends BaseQualitySelector<VideoQuality>
    implements VideoQualityController {

    /**
     * Set only when the player configuration has an adaptation configuration; it gates track
     * selection and format redirects.
     */
    private VideoAdaptation adaptation;

    public LocalVideoQualityController(
        final EventEmitter eventBus,
        final ConfigService configService,
        final ExoPlayerAdapter adapter,
        final CustomTrackSelector trackSelector,
        final TrackSelection.Factory trackSelectionFactory
    ) {
        super(C.TRACK_TYPE_VIDEO, VideoQualityController.AUTO_QUALITY,
            eventBus, configService, adapter, trackSelector, trackSelectionFactory);
    }

    private void loadAdaptation() {
        // Assigns only when an adaptation configuration exists; otherwise the field keeps its
        // previous value, null until first set.
        final AdaptationConfiguration configuration = this.playbackContext.getPlayerConfiguration().getAdaptationConfiguration();
        if (configuration != null) {
            this.adaptation = configuration.getVideoAdaptation();
        }
    }

    private void applyViewportSize(final int width, final int height) {
        // Builds on the current parameters so other settings survive. The true flag lets ExoPlayer
        // accept the viewport rotated too: 1280x720 also admits tracks fitting 720x1280.
        final DefaultTrackSelector.ParametersBuilder builder =
            this.trackSelectorAdapter.buildUponParameters().setViewportSize(width, height, true);
        this.trackSelectorAdapter.setParameters(builder);
    }

    @Override
    protected boolean isSupportedMimeType(final String mimeType) {
        // Substring test: "video/mp4" qualifies and null is rejected.
        return mimeType != null && mimeType.contains("video");
    }

    @Override
    protected boolean isFormatExcluded(final Format format) {
        // Excludes formats that FormatRolesKt marks as trick play.
        return FormatRolesKt.isTrickPlay(format);
    }

    @Override
    protected VideoQuality qualityFromFormat(final Format format) {
        // A 1920x1080 format at 4500000 bps is labelled "1920x1080, 4500kbps". Unknown dimensions
        // show as -1 and an unknown bitrate as 0kbps, since Format.NO_VALUE is -1.
        final String label = format.width + "x" + format.height + ", " + format.bitrate / 1000 + "kbps";
        final String id = format.id != null ? format.id : BaseQualitySelector.generateId();
        return new VideoQuality(id, label, format.bitrate, format.codecs, format.frameRate, format.width, format.height);
    }

    // VideoQualityController interface implementation

    @Override
    public VideoQuality[] getAvailableVideoQualities() {
        // Returns a new array, so callers cannot change the internal list through it.
        return this.qualities.toArray(new VideoQuality[this.qualities.size()]);
    }

    @Override
    public VideoQuality getPlaybackVideoData() {
        // Reads notifiedQuality rather than activeQuality, so it can differ from getVideoQuality.
        return this.notifiedQuality;
    }

    @Override
    public VideoQuality getVideoQuality() {
        return this.activeQuality;
    }

    @Override
    public void setVideoQuality(final String id) {
        selectQuality(id);
    }

    // PlayerComponent interface implementation

    @Override
    public void start() {
        // The resolver is set before super.start and cleared before super.stop.
        this.trackSelectorAdapter.setTrackIndexResolver(formatIndexResolver);
        super.start();
    }

    @Override
    public void stop() {
        this.trackSelectorAdapter.setTrackIndexResolver(null);
        super.stop();
    }

    // BaseQualitySelector interface implementation

    @Override
    protected boolean isTrackSelectionEnabled() {
        // only allow video track selection if an adaptation configuration has been provided
        return this.adaptation != null;
    }

    @Override
    protected void onQualitiesReset() {
        // Re-reading here picks up the configuration in force when the qualities are reset.
        this.loadAdaptation();
    }

    @Override
    protected void onPendingQualityChanged(final VideoQuality oldQuality, final VideoQuality newQuality) {
        this.eventBus.emit(new VideoQualityChangedEvent(oldQuality, newQuality));
    }

    @Override
    protected void onQualityReplaced(final VideoQuality oldQuality, final VideoQuality newQuality) {
        this.eventBus.emit(new VideoPlaybackQualityChangedEvent(oldQuality, newQuality));
    }

    @Override
    protected String adaptFormatId(final String formatId) {
        // Dereferences adaptation directly, so it requires an adaptation to be loaded; with null
        // it throws NullPointerException. The callback's returned id is passed back to the base
        // class.
        return this.adaptation.onVideoAdaptation(new VideoAdaptationData(formatId));
    }

    public void setViewportSize(final int maxWidth, final int maxHeight) {
        // Values are maximum dimensions in pixels that ExoPlayer's track selector uses to limit
        // the chosen video tracks.
        applyViewportSize(maxWidth, maxHeight);
    }

    @Override
    protected VideoQuality createQualityWithLabel(final VideoQuality quality, final String displayedName) {

        // Copies every field but the label, keeping the id so selecting by id still finds the
        // entry.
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

    @Override
    protected void onActiveQualityChanged(final VideoQuality oldQuality, final VideoQuality newQuality) {
        eventBus.emit(new VideoDownloadQualityChangedEvent(oldQuality, newQuality));
    }
}
