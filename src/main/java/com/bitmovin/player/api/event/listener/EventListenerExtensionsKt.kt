/*
 * Maps a typed player event listener to an EventListenerMetadata that pairs the event's Kotlin
 * class with a bound reference to the listener's single callback method. Matching runs as one
 * `when` over listener interfaces from this package, the UI package and the cast services package.
 * The tests run top to bottom, so the first interface the object implements decides the result.
 * The cast to EventListenerMetadata<E> is unchecked, so callers depend on E matching the event
 * class chosen here. An object that implements none of the listed interfaces makes the call throw
 * instead of returning a fallback.
 */
package com.bitmovin.player.api.event.listener

import com.bitmovin.player.api.event.data.AdBreakFinishedEvent
import com.bitmovin.player.api.event.data.AdBreakStartedEvent
import com.bitmovin.player.api.event.data.AdClickedEvent
import com.bitmovin.player.api.event.data.AdErrorEvent
import com.bitmovin.player.api.event.data.AdFinishedEvent
import com.bitmovin.player.api.event.data.AdLinearityChangedEvent
import com.bitmovin.player.api.event.data.AdManifestLoadEvent
import com.bitmovin.player.api.event.data.AdManifestLoadedEvent
import com.bitmovin.player.api.event.data.AdQuartileEvent
import com.bitmovin.player.api.event.data.AdScheduledEvent
import com.bitmovin.player.api.event.data.AdSkippedEvent
import com.bitmovin.player.api.event.data.AdStartedEvent
import com.bitmovin.player.api.event.data.AudioAddedEvent
import com.bitmovin.player.api.event.data.AudioChangedEvent
import com.bitmovin.player.api.event.data.AudioDownloadQualityChangedEvent
import com.bitmovin.player.api.event.data.AudioPlaybackQualityChangedEvent
import com.bitmovin.player.api.event.data.AudioQualityChangedEvent
import com.bitmovin.player.api.event.data.AudioRemovedEvent
import com.bitmovin.player.api.event.data.BitmovinPlayerEvent
import com.bitmovin.player.api.event.data.CastAvailableEvent
import com.bitmovin.player.api.event.data.CastPausedEvent
import com.bitmovin.player.api.event.data.CastPlaybackFinishedEvent
import com.bitmovin.player.api.event.data.CastPlayingEvent
import com.bitmovin.player.api.event.data.CastStartEvent
import com.bitmovin.player.api.event.data.CastStartedEvent
import com.bitmovin.player.api.event.data.CastStoppedEvent
import com.bitmovin.player.api.event.data.CastTimeUpdatedEvent
import com.bitmovin.player.api.event.data.CastWaitingForDeviceEvent
import com.bitmovin.player.api.event.data.ConfigurationUpdatedEvent
import com.bitmovin.player.api.event.data.CueEnterEvent
import com.bitmovin.player.api.event.data.CueExitEvent
import com.bitmovin.player.api.event.data.DestroyEvent
import com.bitmovin.player.api.event.data.DownloadFinishedEvent
import com.bitmovin.player.api.event.data.DrmDataParsedEvent
import com.bitmovin.player.api.event.data.DroppedVideoFramesEvent
import com.bitmovin.player.api.event.data.DvrWindowExceededEvent
import com.bitmovin.player.api.event.data.ErrorEvent
import com.bitmovin.player.api.event.data.FullscreenEnterEvent
import com.bitmovin.player.api.event.data.FullscreenExitEvent
import com.bitmovin.player.api.event.data.ImpressionEvent
import com.bitmovin.player.api.event.data.LicenseValidatedEvent
import com.bitmovin.player.api.event.data.MetadataEvent
import com.bitmovin.player.api.event.data.MetadataParsedEvent
import com.bitmovin.player.api.event.data.MutedEvent
import com.bitmovin.player.api.event.data.PausedEvent
import com.bitmovin.player.api.event.data.PictureInPictureAvailabilityChangedEvent
import com.bitmovin.player.api.event.data.PictureInPictureEnterEvent
import com.bitmovin.player.api.event.data.PictureInPictureExitEvent
import com.bitmovin.player.api.event.data.PlayEvent
import com.bitmovin.player.api.event.data.PlaybackFinishedEvent
import com.bitmovin.player.api.event.data.PlayingEvent
import com.bitmovin.player.api.event.data.ReadyEvent
import com.bitmovin.player.api.event.data.RenderFirstFrameEvent
import com.bitmovin.player.api.event.data.SeekEvent
import com.bitmovin.player.api.event.data.SeekedEvent
import com.bitmovin.player.api.event.data.SourceLoadEvent
import com.bitmovin.player.api.event.data.SourceLoadedEvent
import com.bitmovin.player.api.event.data.SourceUnloadedEvent
import com.bitmovin.player.api.event.data.StallEndedEvent
import com.bitmovin.player.api.event.data.StallStartedEvent
import com.bitmovin.player.api.event.data.SubtitleAddedEvent
import com.bitmovin.player.api.event.data.SubtitleChangedEvent
import com.bitmovin.player.api.event.data.SubtitleRemovedEvent
import com.bitmovin.player.api.event.data.TimeChangedEvent
import com.bitmovin.player.api.event.data.TimeShiftEvent
import com.bitmovin.player.api.event.data.TimeShiftedEvent
import com.bitmovin.player.api.event.data.UnmutedEvent
import com.bitmovin.player.api.event.data.VRStereoChangedEvent
import com.bitmovin.player.api.event.data.VRViewingDirectionChangeEvent
import com.bitmovin.player.api.event.data.VRViewingDirectionChangedEvent
import com.bitmovin.player.api.event.data.VideoDownloadQualityChangedEvent
import com.bitmovin.player.api.event.data.VideoPlaybackQualityChangedEvent
import com.bitmovin.player.api.event.data.VideoQualityChangedEvent
import com.bitmovin.player.api.event.data.VideoSizeChangedEvent
import com.bitmovin.player.api.event.data.WarningEvent
import com.bitmovin.player.services.cast.event.data.GetAvailableAudioEvent
import com.bitmovin.player.services.cast.event.data.GetAvailableAudioQualitiesEvent
import com.bitmovin.player.services.cast.event.data.GetAvailableSubtitlesEvent
import com.bitmovin.player.services.cast.event.data.GetAvailableVideoQualitiesEvent
import com.bitmovin.player.services.cast.event.data.PlayerStateEvent
import com.bitmovin.player.services.cast.event.data.RemoteAudioQualityChangedEvent
import com.bitmovin.player.services.cast.event.data.RemoteVideoQualityChangedEvent
import com.bitmovin.player.services.cast.event.listener.OnGetAvailableAudioListener
import com.bitmovin.player.services.cast.event.listener.OnGetAvailableAudioQualitiesListener
import com.bitmovin.player.services.cast.event.listener.OnGetAvailableSubtitlesListener
import com.bitmovin.player.services.cast.event.listener.OnGetAvailableVideoQualitiesListener
import com.bitmovin.player.services.cast.event.listener.OnPlayerStateListener
import com.bitmovin.player.services.cast.event.listener.OnRemoteAudioQualityChangedListener
import com.bitmovin.player.services.cast.event.listener.OnRemoteVideoQualityChangedListener
import com.bitmovin.player.ui.event.data.FullscreenDisabledEvent
import com.bitmovin.player.ui.event.data.FullscreenEnabledEvent
import com.bitmovin.player.ui.event.data.ScalingModeChangedEvent
import com.bitmovin.player.ui.event.listener.OnFullscreenDisabledListener
import com.bitmovin.player.ui.event.listener.OnFullscreenEnabledListener
import com.bitmovin.player.ui.event.listener.OnScalingModeChangedListener

/**
 * Internal extension on any EventListener<E>. Each branch smart-casts `this` to one listener
 * interface so that `this::onX` can name its callback, and the bound reference keeps the listener
 * instance as its receiver. Example: an object implementing only OnPausedListener yields metadata
 * built from PausedEvent::class and that object's own onPaused.
 */
internal fun <E: BitmovinPlayerEvent> EventListener<E>.extractMetadata(): EventListenerMetadata<E> {
    // Type arguments are erased at runtime, so none of the casts below are checked. The
    // suppression covers the whole `when`, and nothing here catches a mismatch between E and the
    // chosen event class.
    @Suppress("UNCHECKED_CAST")
    return when(this) {
        is OnAdBreakFinishedListener -> {
            // Branch order matters only for an object implementing several listener interfaces.
            // The first `is` test that holds wins, so such an object yields metadata for one event
            // type alone, and its other callbacks do not appear in the result.
            EventListenerMetadata(AdBreakFinishedEvent::class, this::onAdBreakFinished) as EventListenerMetadata<E>
        }
        is OnAdBreakStartedListener -> {
            // Every branch has the same shape: the event's class literal first, then the callback
            // reference. A listener interface without its own branch here falls through to the
            // throwing else.
            EventListenerMetadata(AdBreakStartedEvent::class, this::onAdBreakStarted) as EventListenerMetadata<E>
        }
        is OnAdClickedListener -> {
            EventListenerMetadata(AdClickedEvent::class, this::onAdClicked) as EventListenerMetadata<E>
        }
        is OnAdErrorListener -> {
            // AdErrorEvent and ErrorEvent have separate branches. An object implementing both
            // OnAdErrorListener and OnErrorListener is matched as an ad error listener, because
            // this test comes earlier.
            EventListenerMetadata(AdErrorEvent::class, this::onAdError) as EventListenerMetadata<E>
        }
        is OnAdFinishedListener -> {
            EventListenerMetadata(AdFinishedEvent::class, this::onAdFinished) as EventListenerMetadata<E>
        }
        is OnAdLinearityChangedListener -> {
            EventListenerMetadata(AdLinearityChangedEvent::class, this::onAdLinearityChanged) as EventListenerMetadata<E>
        }
        is OnAdManifestLoadListener -> {
            // OnAdManifestLoadListener is tested before OnAdManifestLoadedListener, so an object
            // implementing both yields AdManifestLoadEvent metadata only.
            EventListenerMetadata(AdManifestLoadEvent::class, this::onAdManifestLoad) as EventListenerMetadata<E>
        }
        is OnAdManifestLoadedListener -> {
            EventListenerMetadata(AdManifestLoadedEvent::class, this::onAdManifestLoaded) as EventListenerMetadata<E>
        }
        is OnAdQuartileListener -> {
            EventListenerMetadata(AdQuartileEvent::class, this::onAdQuartile) as EventListenerMetadata<E>
        }
        is OnAdScheduledListener -> {
            EventListenerMetadata(AdScheduledEvent::class, this::onAdScheduled) as EventListenerMetadata<E>
        }
        is OnAdSkippedListener -> {
            EventListenerMetadata(AdSkippedEvent::class, this::onAdSkipped) as EventListenerMetadata<E>
        }
        is OnAdStartedListener -> {
            EventListenerMetadata(AdStartedEvent::class, this::onAdStarted) as EventListenerMetadata<E>
        }
        is OnAudioAddedListener -> {
            // Audio track and audio quality callbacks each map to their own event class. Download,
            // playback and plain quality changes are three distinct classes, and each listener
            // yields only the class named in its branch.
            EventListenerMetadata(AudioAddedEvent::class, this::onAudioAdded) as EventListenerMetadata<E>
        }
        is OnAudioChangedListener -> {
            EventListenerMetadata(AudioChangedEvent::class, this::onAudioChanged) as EventListenerMetadata<E>
        }
        is OnAudioDownloadQualityChangedListener -> {
            EventListenerMetadata(AudioDownloadQualityChangedEvent::class, this::onAudioDownloadQualityChanged) as EventListenerMetadata<E>
        }
        is OnAudioPlaybackQualityChangedListener -> {
            EventListenerMetadata(AudioPlaybackQualityChangedEvent::class, this::onAudioPlaybackQualityChanged) as EventListenerMetadata<E>
        }
        is OnAudioQualityChangedListener -> {
            EventListenerMetadata(AudioQualityChangedEvent::class, this::onAudioQualityChanged) as EventListenerMetadata<E>
        }
        is OnAudioRemovedListener -> {
            EventListenerMetadata(AudioRemovedEvent::class, this::onAudioRemoved) as EventListenerMetadata<E>
        }
        is OnCastAvailableListener -> {
            // The cast state callbacks of this package start here. They are separate from the cast
            // service listeners matched near the end, which come from an imported package.
            EventListenerMetadata(CastAvailableEvent::class, this::onCastAvailable) as EventListenerMetadata<E>
        }
        is OnCastPausedListener -> {
            EventListenerMetadata(CastPausedEvent::class, this::onCastPaused) as EventListenerMetadata<E>
        }
        is OnCastPlaybackFinishedListener -> {
            EventListenerMetadata(CastPlaybackFinishedEvent::class, this::onCastPlaybackFinished) as EventListenerMetadata<E>
        }
        is OnCastPlayingListener -> {
            EventListenerMetadata(CastPlayingEvent::class, this::onCastPlaying) as EventListenerMetadata<E>
        }
        is OnCastStartedListener -> {
            // OnCastStartedListener is checked before OnCastStartListener. An object implementing
            // both yields CastStartedEvent metadata, and its onCastStart callback is not
            // referenced.
            EventListenerMetadata(CastStartedEvent::class, this::onCastStarted) as EventListenerMetadata<E>
        }
        is OnCastStartListener -> {
            EventListenerMetadata(CastStartEvent::class, this::onCastStart) as EventListenerMetadata<E>
        }
        is OnCastStoppedListener -> {
            EventListenerMetadata(CastStoppedEvent::class, this::onCastStopped) as EventListenerMetadata<E>
        }
        is OnCastTimeUpdatedListener -> {
            EventListenerMetadata(CastTimeUpdatedEvent::class, this::onCastTimeUpdated) as EventListenerMetadata<E>
        }
        is OnCastWaitingForDeviceListener -> {
            EventListenerMetadata(CastWaitingForDeviceEvent::class, this::onCastWaitingForDevice) as EventListenerMetadata<E>
        }
        is OnConfigurationUpdatedListener -> {
            EventListenerMetadata(ConfigurationUpdatedEvent::class, this::onConfigurationUpdated) as EventListenerMetadata<E>
        }
        is OnCueEnterListener -> {
            EventListenerMetadata(CueEnterEvent::class, this::onCueEnter) as EventListenerMetadata<E>
        }
        is OnCueExitListener -> {
            EventListenerMetadata(CueExitEvent::class, this::onCueExit) as EventListenerMetadata<E>
        }
        is OnDestroyListener -> {
            // DestroyEvent goes through the same class-and-reference pairing as every other event;
            // no branch in this function handles a lifecycle event differently.
            EventListenerMetadata(DestroyEvent::class, this::onDestroy) as EventListenerMetadata<E>
        }
        is OnDownloadFinishedListener -> {
            EventListenerMetadata(DownloadFinishedEvent::class, this::onDownloadFinished) as EventListenerMetadata<E>
        }
        is OnDroppedVideoFramesListener -> {
            EventListenerMetadata(DroppedVideoFramesEvent::class, this::onDroppedVideoFrames) as EventListenerMetadata<E>
        }
        is OnDvrWindowExceededListener -> {
            EventListenerMetadata(DvrWindowExceededEvent::class, this::onDvrWindowExceeded) as EventListenerMetadata<E>
        }
        is OnErrorListener -> {
            // The generic ErrorEvent branch is reached only by objects that implement none of the
            // ad, audio, cast, cue or download interfaces tested above it.
            EventListenerMetadata(ErrorEvent::class, this::onError) as EventListenerMetadata<E>
        }
        // UI Event Listeners
        is OnFullscreenEnabledListener -> {
            // FullscreenEnabled and FullscreenDisabled come from the UI package, while
            // FullscreenEnter and FullscreenExit are API events; they are different classes. An
            // object implementing both OnFullscreenEnabledListener and OnFullscreenEnterListener
            // resolves to FullscreenEnabledEvent, because the UI test comes first.
            EventListenerMetadata(FullscreenEnabledEvent::class, this::onFullscreenEnabled) as EventListenerMetadata<E>
        }
        is OnFullscreenDisabledListener -> {
            EventListenerMetadata(FullscreenDisabledEvent::class, this::onFullscreenDisabled) as EventListenerMetadata<E>
        }
        is OnFullscreenEnterListener -> {
            EventListenerMetadata(FullscreenEnterEvent::class, this::onFullscreenEnter) as EventListenerMetadata<E>
        }
        is OnFullscreenExitListener -> {
            EventListenerMetadata(FullscreenExitEvent::class, this::onFullscreenExit) as EventListenerMetadata<E>
        }
        is OnScalingModeChangedListener -> {
            // The scaling mode listener is the last UI entry. Its place between the API fullscreen
            // branches and the license branch only affects which branch wins for multi-interface
            // objects.
            EventListenerMetadata(ScalingModeChangedEvent::class, this::onScalingModeChanged) as EventListenerMetadata<E>
        }
        is OnLicenseValidatedListener -> {
            EventListenerMetadata(LicenseValidatedEvent::class, this::onLicenseValidated) as EventListenerMetadata<E>
        }
        is OnMetadataListener -> {
            EventListenerMetadata(MetadataEvent::class, this::onMetadata) as EventListenerMetadata<E>
        }
        is OnMetadataParsedListener -> {
            EventListenerMetadata(MetadataParsedEvent::class, this::onMetadataParsed) as EventListenerMetadata<E>
        }
        is OnMutedListener -> {
            EventListenerMetadata(MutedEvent::class, this::onMuted) as EventListenerMetadata<E>
        }
        is OnPausedListener -> {
            EventListenerMetadata(PausedEvent::class, this::onPaused) as EventListenerMetadata<E>
        }
        is OnPictureInPictureAvailabilityChangedListener -> {
            // Picture-in-picture availability, enter and exit are three separate event classes. An
            // object implementing more than one of these is reported for availability, the
            // earliest of the three tests.
            EventListenerMetadata(PictureInPictureAvailabilityChangedEvent::class, this::onPictureInPictureAvailabilityChanged) as EventListenerMetadata<E>
        }
        is OnPictureInPictureEnterListener -> {
            EventListenerMetadata(PictureInPictureEnterEvent::class, this::onPictureInPictureEnter) as EventListenerMetadata<E>
        }
        is OnPictureInPictureExitListener -> {
            EventListenerMetadata(PictureInPictureExitEvent::class, this::onPictureInPictureExit) as EventListenerMetadata<E>
        }
        is OnPlaybackFinishedListener -> {
            // OnPlaybackFinishedListener is tested before OnPlayListener and OnPlayingListener. An
            // object implementing all three reports PlaybackFinishedEvent.
            EventListenerMetadata(PlaybackFinishedEvent::class, this::onPlaybackFinished) as EventListenerMetadata<E>
        }
        is OnPlayListener -> {
            EventListenerMetadata(PlayEvent::class, this::onPlay) as EventListenerMetadata<E>
        }
        is OnPlayingListener -> {
            EventListenerMetadata(PlayingEvent::class, this::onPlaying) as EventListenerMetadata<E>
        }
        is OnReadyListener -> {
            EventListenerMetadata(ReadyEvent::class, this::onReady) as EventListenerMetadata<E>
        }
        is OnRenderFirstFrameListener -> {
            EventListenerMetadata(RenderFirstFrameEvent::class, this::onRenderFirstFrame) as EventListenerMetadata<E>
        }
        is OnSeekedListener -> {
            // OnSeekedListener precedes OnSeekListener, so an object implementing both is matched
            // for SeekedEvent and its onSeek is not referenced.
            EventListenerMetadata(SeekedEvent::class, this::onSeeked) as EventListenerMetadata<E>
        }
        is OnSeekListener -> {
            EventListenerMetadata(SeekEvent::class, this::onSeek) as EventListenerMetadata<E>
        }
        is OnSourceLoadedListener -> {
            // As with seeking, the completed form is tested first. An object implementing both
            // source listeners yields SourceLoadedEvent metadata, not SourceLoadEvent.
            EventListenerMetadata(SourceLoadedEvent::class, this::onSourceLoaded) as EventListenerMetadata<E>
        }
        is OnSourceLoadListener -> {
            EventListenerMetadata(SourceLoadEvent::class, this::onSourceLoad) as EventListenerMetadata<E>
        }
        is OnSourceUnloadedListener -> {
            EventListenerMetadata(SourceUnloadedEvent::class, this::onSourceUnloaded) as EventListenerMetadata<E>
        }
        is OnStallEndedListener -> {
            // Stall ended is tested before stall started. An object that handles both stall
            // callbacks is reported only for StallEndedEvent.
            EventListenerMetadata(StallEndedEvent::class, this::onStallEnded) as EventListenerMetadata<E>
        }
        is OnStallStartedListener -> {
            EventListenerMetadata(StallStartedEvent::class, this::onStallStarted) as EventListenerMetadata<E>
        }
        is OnSubtitleAddedListener -> {
            // Subtitle added, changed and removed follow the audio track pattern, with one event
            // class per listener interface.
            EventListenerMetadata(SubtitleAddedEvent::class, this::onSubtitleAdded) as EventListenerMetadata<E>
        }
        is OnSubtitleChangedListener -> {
            EventListenerMetadata(SubtitleChangedEvent::class, this::onSubtitleChanged) as EventListenerMetadata<E>
        }
        is OnSubtitleRemovedListener -> {
            EventListenerMetadata(SubtitleRemovedEvent::class, this::onSubtitleRemoved) as EventListenerMetadata<E>
        }
        is OnTimeChangedListener -> {
            // OnTimeChangedListener comes before the time shift pair. An object implementing it
            // and OnTimeShiftListener yields TimeChangedEvent metadata.
            EventListenerMetadata(TimeChangedEvent::class, this::onTimeChanged) as EventListenerMetadata<E>
        }
        is OnTimeShiftedListener -> {
            // OnTimeShiftedListener is tested before OnTimeShiftListener, so the shifted event
            // wins when an object implements both.
            EventListenerMetadata(TimeShiftedEvent::class, this::onTimeShifted) as EventListenerMetadata<E>
        }
        is OnTimeShiftListener -> {
            EventListenerMetadata(TimeShiftEvent::class, this::onTimeShift) as EventListenerMetadata<E>
        }
        is OnUnmutedListener -> {
            EventListenerMetadata(UnmutedEvent::class, this::onUnmuted) as EventListenerMetadata<E>
        }
        is OnVideoDownloadQualityChangedListener -> {
            // The video quality branches mirror the audio ones: download, playback and plain
            // quality changes are three distinct classes, each with its own branch.
            EventListenerMetadata(VideoDownloadQualityChangedEvent::class, this::onVideoDownloadQualityChanged) as EventListenerMetadata<E>
        }
        is OnVideoPlaybackQualityChangedListener -> {
            EventListenerMetadata(VideoPlaybackQualityChangedEvent::class, this::onVideoPlaybackQualityChanged) as EventListenerMetadata<E>
        }
        is OnVideoQualityChangedListener -> {
            EventListenerMetadata(VideoQualityChangedEvent::class, this::onVideoQualityChanged) as EventListenerMetadata<E>
        }
        is OnVideoSizeChangedListener -> {
            EventListenerMetadata(VideoSizeChangedEvent::class, this::onVideoSizeChanged) as EventListenerMetadata<E>
        }
        is OnVRStereoChangedListener -> {
            EventListenerMetadata(VRStereoChangedEvent::class, this::onVRStereoChanged) as EventListenerMetadata<E>
        }
        is OnVRViewingDirectionChangedListener -> {
            // OnVRViewingDirectionChangedListener precedes OnVRViewingDirectionChangeListener, so
            // an object implementing both gets VRViewingDirectionChangedEvent metadata.
            EventListenerMetadata(VRViewingDirectionChangedEvent::class, this::onVRViewingDirectionChanged) as EventListenerMetadata<E>
        }
        is OnVRViewingDirectionChangeListener -> {
            EventListenerMetadata(VRViewingDirectionChangeEvent::class, this::onVRViewingDirectionChange) as EventListenerMetadata<E>
        }
        is OnWarningListener -> {
            EventListenerMetadata(WarningEvent::class, this::onWarning) as EventListenerMetadata<E>
        }
        is OnDrmDataParsedListener -> {
            // DrmDataParsed and Impression come after the VR and warning branches. They are
            // reached only when every earlier test has failed for the object.
            EventListenerMetadata(DrmDataParsedEvent::class, this::onDrmDataParsed) as EventListenerMetadata<E>
        }
        is OnImpressionListener -> {
            EventListenerMetadata(ImpressionEvent::class, this::onImpression) as EventListenerMetadata<E>
        }
        // Cast Listeners
        is OnGetAvailableAudioListener -> {
            // Cast service listeners and their event classes are imported from
            // com.bitmovin.player.services.cast. They go through the same unchecked cast as the
            // API listeners, so E must match the cast event class as well.
            EventListenerMetadata(GetAvailableAudioEvent::class, this::onGetAvailableAudio) as EventListenerMetadata<E>
        }
        is OnGetAvailableAudioQualitiesListener -> {
            EventListenerMetadata(GetAvailableAudioQualitiesEvent::class, this::onGetAvailableAudioQualities) as EventListenerMetadata<E>
        }
        is OnGetAvailableSubtitlesListener -> {
            // The subtitle query listener maps to GetAvailableSubtitlesEvent. Like the other cast
            // query branches, it is independent of the subtitle added, changed and removed
            // branches above.
            EventListenerMetadata(GetAvailableSubtitlesEvent::class, this::onGetAvailableSubtitles) as EventListenerMetadata<E>
        }
        is OnGetAvailableVideoQualitiesListener -> {
            EventListenerMetadata(GetAvailableVideoQualitiesEvent::class, this::onGetAvailableVideoQualities) as EventListenerMetadata<E>
        }
        is OnPlayerStateListener -> {
            // The player state callback is bound to this listener like the others, so the metadata
            // holds a reference that keeps the listener instance reachable.
            EventListenerMetadata(PlayerStateEvent::class, this::onPlayerState) as EventListenerMetadata<E>
        }
        is OnRemoteAudioQualityChangedListener -> {
            // Remote audio and remote video quality changes have their own event classes, separate
            // from the local AudioQualityChangedEvent and VideoQualityChangedEvent branches above.
            EventListenerMetadata(RemoteAudioQualityChangedEvent::class, this::onRemoteAudioQualityChanged) as EventListenerMetadata<E>
        }
        is OnRemoteVideoQualityChangedListener -> {
            EventListenerMetadata(RemoteVideoQualityChangedEvent::class, this::onRemoteVideoQualityChanged) as EventListenerMetadata<E>
        }
        else -> throw Exception("Could not extract even listener metadata from event listener $this")
    }
}
