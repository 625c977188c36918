/*
 * Serves the PlayerApi calls while casting by sending playback control to the receiver's playback
 * service and reading times from the cast LiveLatencyController. Tracks, subtitles and qualities
 * come from the selectors the graph injects. Receiver reports start turning into events at
 * construction. castVideo loads the configured source on the playback handler, and destroy stops
 * the cast components this player started or shares.
 */
package com.bitmovin.player

import android.os.Handler
import com.bitmovin.player.api.BufferApi
import com.bitmovin.player.api.LowLatencyApi
import com.bitmovin.player.api.VrApi
import com.bitmovin.player.audio.AudioTrackSelector
import com.bitmovin.player.buffer.BufferLevelProvider
import com.bitmovin.player.cast.control.PlaybackService
import com.bitmovin.player.cast.remote.CastMessagingService
import com.bitmovin.player.cast2.getConnectedCastSession
import com.bitmovin.player.config.quality.AudioQuality
import com.bitmovin.player.config.quality.VideoQuality
import com.bitmovin.player.config.service.ConfigService
import com.bitmovin.player.config.track.AudioTrack
import com.bitmovin.player.config.track.SubtitleTrack
import com.bitmovin.player.core.PlayerComponent
import com.bitmovin.player.core.subtitle.SubtitleService
import com.bitmovin.player.events.bus.EventEmitter
import com.bitmovin.player.latency.LiveLatencyController
import com.bitmovin.player.quality.audio.AudioQualityController
import com.bitmovin.player.quality.video.VideoQualityController
import com.bitmovin.player.thumbnail.ThumbnailProvider
import com.bitmovin.player.util.helpers.ConversionUtils.runOnHandler
import com.google.android.gms.cast.framework.CastContext

/**
 * The player while casting: the same calls as PlayerCore, served by the receiver through the cast
 * parts of the graph.
 */
internal class PlayerImpl(
    private val playbackHandler: Handler,
    private val castContext: CastContext,
    private val castMessagingService: CastMessagingService,
    private val eventEmitter: EventEmitter,
    private val config: ConfigService,
    private val castLiveLatencyController: LiveLatencyController,
    private val remoteControl: PlaybackService,
    private val bufferLevelProvider: BufferLevelProvider,
    private val subtitleApi: SubtitleService,
    private val thumbnailProvider: ThumbnailProvider,
    private val audioTrackSelector: AudioTrackSelector,
    private val videoQualityController: VideoQualityController,
    private val audioQualityController: AudioQualityController,
    bufferApi: BufferApi,
    val lowLatencyApi: LowLatencyApi,
    vrApi: VrApi,
    private val castMediaLoader: CastMediaLoader,
    private val playerEvents: PlayerEvents,
) : PlayerApi {
    init {
        // Receiver reports produce time updates from construction on, whether or not a session is
        // connected, until destroy stops them.
        playerEvents.start()
    }

    /**
     * Whether a connected cast session takes the playback calls.
     */
    val isCasting: Boolean
        get() = castMessagingService.isConnected

    /**
     * Loads the configured source on the receiver and plays it from the source's start offset.
     */
    fun castVideo() = runOnHandler(playbackHandler) {
        val castSession = castContext.getConnectedCastSession() ?: return@runOnHandler
        val sourceConfiguration = config.sourceConfiguration ?: return@runOnHandler
        castMediaLoader.restart(
            castSession,
            autoPlay = true,
            remoteControl.playbackSpeed,
            sourceConfiguration.startOffset,
            sourceConfiguration.startOffsetTimelineReference,
            false,
        )
    }

    /**
     * Stops the parts that listen to the receiver through the shared cast manager and context.
     */
    fun destroy() {
        // Components are stopped only if they are PlayerComponent instances; any other
        // implementation is skipped.
        playerEvents.stop()
        (remoteControl as? PlayerComponent)?.stop()
        (castMessagingService as? PlayerComponent)?.stop()
    }

    /**
     * The buffer and VR APIs are fixed at construction and never switch with the session.
     */
    override val buffer: BufferApi = bufferApi

    override val vr: VrApi = vrApi

    /**
     * No ad is reported while casting, even when the local core has an ad running.
     */
    override val isAd: Boolean get() = false

    override val isPaused: Boolean get() = remoteControl.isPaused

    override val isPlaying: Boolean get() = remoteControl.isPlaying

    override val isStalled: Boolean get() = remoteControl.isStalled

    override val isMuted: Boolean get() = remoteControl.isMuted

    override var volume: Int
        get() = remoteControl.volume
        set(value) = remoteControl.setVolume(value)

    /**
     * The times come from the cast latency controller, so they follow the receiver and not the
     * local engine.
     */
    override val currentTime: Double get() = castLiveLatencyController.currentTime

    override val duration: Double get() = castLiveLatencyController.duration

    override val timeShift: Double get() = castLiveLatencyController.timeShift

    override val maxTimeShift: Double get() = castLiveLatencyController.maxTimeShift

    override val availableAudio: Array<AudioTrack> get() = audioTrackSelector.availableAudio

    override val audio: AudioTrack? get() = audioTrackSelector.audio

    override val availableSubtitles: Array<SubtitleTrack> get() = subtitleApi.availableSubtitles

    override val subtitle: SubtitleTrack? get() = subtitleApi.subtitle

    override val playbackVideoData: VideoQuality? get() = videoQualityController.playbackVideoData

    override val playbackAudioData: AudioQuality? get() = audioQualityController.playbackAudioData

    /**
     * Playback controls go to the receiver's playback service without checking whether a session
     * is connected.
     */
    override fun play() = remoteControl.play()

    override fun pause() = remoteControl.pause()

    override fun seek(time: Double) = remoteControl.seek(time)

    override fun timeShift(offset: Double) = remoteControl.timeShift(offset)

    override fun mute() = remoteControl.mute()

    override fun unmute() = remoteControl.unmute()

    /**
     * Track and subtitle choices go to the injected selectors, in the same way as the reads above.
     */
    override fun setAudio(trackId: String) = audioTrackSelector.setAudio(trackId)

    override fun setSubtitle(trackId: String?) = subtitleApi.setSubtitle(trackId)
}
