/*
 * Turns ExoPlayer audio track formats into AudioQuality entries and reports selection changes as
 * events. Each pending, active or replaced quality change from the base class maps to
 * AudioQualityChangedEvent, AudioDownloadQualityChangedEvent or AudioPlaybackQualityChangedEvent.
 * snapshotQuality records the active quality. The next updateQualities call then reselects a
 * quality of the same bitrate, or auto if none matches, and clears the snapshot. The getters read
 * activeQuality, notifiedQuality and qualities from the base class.
 */
package com.bitmovin.player.quality.audio;

import com.bitmovin.player.api.event.data.AudioDownloadQualityChangedEvent;
import com.bitmovin.player.api.event.data.AudioPlaybackQualityChangedEvent;
import com.bitmovin.player.api.event.data.AudioQualityChangedEvent;
import com.bitmovin.player.config.quality.AudioQuality;
import com.bitmovin.player.config.service.ConfigService;
import com.bitmovin.player.events.bus.EventEmitter;
import com.bitmovin.player.qualityselection.BaseQualitySelector;
import com.bitmovin.player.exoplayer.ExoPlayerAdapter;
import com.bitmovin.player.exoplayer.trackselection.CustomTrackSelector;
import com.bitmovin.player.util.helpers.ConversionUtils;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.trackselection.TrackSelection;

public class LocalAudioQualityController
    extends BaseQualitySelector<AudioQuality>
    implements AudioQualityController {

    /**
     * Set by snapshotQuality, read and cleared by restoreSavedQuality, so each snapshot is
     * restored at most once.
     */
    private AudioQuality savedQuality;

    public LocalAudioQualityController(
        final EventEmitter eventBus,
        final ConfigService configService,
        final ExoPlayerAdapter adapter,
        final CustomTrackSelector trackSelector,
        final TrackSelection.Factory trackSelectionFactory
    ) {
        super(C.TRACK_TYPE_AUDIO, AudioQualityController.AUTO_QUALITY,
            eventBus, configService, adapter, trackSelector, trackSelectionFactory);
    }

    private void restoreSavedQuality() {
        // Without a snapshot the selection is left as the base class made it.
        if (savedQuality == null) {
            return;
        }
        final int savedBitrate = savedQuality.getBitrate();
        // Cleared before any selection call, so a later updateQualities cannot reapply the same
        // snapshot.
        savedQuality = null;

        // Matches by bitrate, not id, because qualityFromFormat may generate ids. The first entry
        // with an equal bitrate wins: a saved 128000 bps quality reselects the first listed 128000
        // bps entry.
        for (final AudioQuality quality : qualities) {
            if (ConversionUtils.areEqual(quality.getBitrate(), savedBitrate)) {
                setAudioQuality(quality.getId());
                return;
            }
        }

        // No quality with the saved bitrate is available, fall back to auto quality.
        setAudioQuality(AudioQualityController.AUTO_QUALITY.getId());
    }

    @Override
    protected boolean isSupportedMimeType(final String mimeType) {
        // Substring test, so any MIME type containing "audio", such as "audio/mp4", qualifies.
        // Null is rejected.
        return mimeType != null && mimeType.contains("audio");
    }

    @Override
    protected AudioQuality qualityFromFormat(final Format format) {
        // Integer division truncates: 128500 bps is labelled "128kbps". An unknown bitrate
        // (Format.NO_VALUE, -1) gives "0kbps".
        final String label = format.bitrate / 1000 + "kbps";
        final String id = format.id != null ? format.id : BaseQualitySelector.generateId();
        return new AudioQuality(id, label, format.bitrate, format.codecs);
    }

    // AudioQualityController interface implementation

    @Override
    public AudioQuality getAudioQuality() {
        // This is the value that snapshotQuality saves.
        return activeQuality;
    }

    @Override
    public AudioQuality[] getAvailableAudioQualities() {
        // Returns a new array, so callers cannot change the internal list through it.
        return qualities.toArray(new AudioQuality[qualities.size()]);
    }

    @Override
    public AudioQuality getPlaybackAudioData() {
        // Reads notifiedQuality rather than activeQuality, so it can differ from getAudioQuality.
        return notifiedQuality;
    }

    @Override
    public void setAudioQuality(final String id) {
        selectQuality(id);
    }

    // PlayerComponent interface implementation

    @Override
    public void start() {
        super.start();
    }

    @Override
    public void stop() {
        super.stop();
    }

    // BaseQualitySelector interface implementation

    @Override
    protected void onPendingQualityChanged(final AudioQuality oldQuality, final AudioQuality newQuality) {
        eventBus.emit(new AudioQualityChangedEvent(oldQuality, newQuality));
    }

    @Override
    public void snapshotQuality() {
        // Stores a reference, not a copy. On restore only its bitrate is read.
        savedQuality = activeQuality;
    }

    @Override
    protected void updateQualities(final TrackGroup trackGroup) {
        super.updateQualities(trackGroup);
        // Runs after super.updateQualities so the search sees the qualities as they stand after
        // the base class has handled the new track group.
        restoreSavedQuality();
    }

    @Override
    protected void onQualityReplaced(final AudioQuality oldQuality, final AudioQuality newQuality) {
        eventBus.emit(new AudioPlaybackQualityChangedEvent(oldQuality, newQuality));
    }

    @Override
    protected AudioQuality createQualityWithLabel(final AudioQuality quality, final String displayedName) {
        // Copies every field but the label. The id is kept, so selecting by id still finds the
        // relabelled entry.
        return new AudioQuality(quality.getId(), displayedName, quality.getBitrate(), quality.getCodec());
    }

    @Override
    protected boolean isTrackSelectionEnabled() {
        // There are no extra track selection steps necessary for audio.
        return false;
    }

    @Override
    protected String adaptFormatId(final String formatId) {
        // No need to redirect audio formats
        return null;
    }

    @Override
    protected void onActiveQualityChanged(final AudioQuality oldQuality, final AudioQuality newQuality) {
        eventBus.emit(new AudioDownloadQualityChangedEvent(oldQuality, newQuality));
    }
}
