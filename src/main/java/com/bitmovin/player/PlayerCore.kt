/*
 * Loads sources into the engine and answers the API calls, each from the part of the graph that
 * owns it. The stored source configuration marks whether a source is loaded. load replaces any
 * loaded source; a failed load leaves none loaded and reports an error. play, pause, currentTime
 * and duration switch to the ad player while an ad runs, seek and timeShift are ignored during
 * ads, and volume, mute and the state flags always come from the playback service. destroy
 * unloads, announces, and releases the engine exactly once.
 */
package com.bitmovin.player

import android.content.Context
import android.view.Surface
import com.bitmovin.player.ads.AdPlayerApi
import com.bitmovin.player.api.BufferApi
import com.bitmovin.player.api.LowLatencyApi
import com.bitmovin.player.api.VrApi
import com.bitmovin.player.api.event.data.BitmovinPlayerEvent
import com.bitmovin.player.api.event.data.ConfigurationUpdatedEvent
import com.bitmovin.player.api.event.data.DestroyEvent
import com.bitmovin.player.api.event.data.ErrorEvent
import com.bitmovin.player.api.event.data.SourceLoadEvent
import com.bitmovin.player.api.event.data.SourceLoadedEvent
import com.bitmovin.player.api.event.data.SourceUnloadedEvent
import com.bitmovin.player.api.event.listener.EventListener
import com.bitmovin.player.audio.AudioTrackSelector
import com.bitmovin.player.buffer.BufferLevelProvider
import com.bitmovin.player.cast.control.PlaybackService
import com.bitmovin.player.config.PlayerConfiguration
import com.bitmovin.player.config.media.SourceConfiguration
import com.bitmovin.player.config.service.ConfigService
import com.bitmovin.player.config.track.AudioTrack
import com.bitmovin.player.config.track.SubtitleTrack
import com.bitmovin.player.core.analytics.AnalyticsCollector
import com.bitmovin.player.core.deficiency.DeficiencyService
import com.bitmovin.player.core.manifest.ManifestParserFactory
import com.bitmovin.player.core.subtitle.SubtitleService
import com.bitmovin.player.events.bus.EventEmitter
import com.bitmovin.player.exoplayer.ExoPlayerAdapter
import com.bitmovin.player.exoplayer.bandwidth.BandwidthMeter
import com.bitmovin.player.exoplayer.trackselection.PlayerTrackSelector
import com.bitmovin.player.latency.LiveLatencyController
import com.bitmovin.player.config.quality.AudioQuality
import com.bitmovin.player.quality.audio.AudioQualityController
import com.bitmovin.player.quality.video.VideoFrameRateProvider
import com.bitmovin.player.config.quality.VideoQuality
import com.bitmovin.player.quality.video.VideoQualityController
import com.bitmovin.player.source.BitmovinMediaSourceFactory
import com.bitmovin.player.source.CompositeLoaderFactory
import com.bitmovin.player.thumbnail.ThumbnailProvider

/**
 * The local player: loads sources into the engine and hands each API call to the part of the
 * graph that serves it. While an ad plays, the playback calls go to the ad player.
 */
internal class PlayerCore(
    private val context: Context,
    private val eventEmitter: EventEmitter,
    private val configService: ConfigService,
    private val deficiencyService: DeficiencyService,
    private val timeService: LiveLatencyController,
    private val playbackService: PlaybackService,
    private val bufferLevelProvider: BufferLevelProvider,
    private val subtitleService: SubtitleService,
    private val thumbnailProvider: ThumbnailProvider,
    private val audioTrackSelector: AudioTrackSelector,
    private val videoQualityController: VideoQualityController,
    private val audioQualityController: AudioQualityController,
    private val analyticsCollector: AnalyticsCollector,
    private val adPlayerApi: AdPlayerApi?,
    private val manifestParserFactory: ManifestParserFactory,
    private val videoFrameRateProvider: VideoFrameRateProvider,
    override val buffer: BufferApi,
    val lowLatency: LowLatencyApi,
    override val vr: VrApi,
    private val trackSelector: PlayerTrackSelector,
    private val bandwidthMeter: BandwidthMeter,
    private val mediaSourceFactory: BitmovinMediaSourceFactory,
    private val drmSessionManagerCache: DrmSessionManagerCache,
    private val exoPlayer: ExoPlayerAdapter,
) : PlayerApi {
    /**
     * This is non-null exactly while a source is loaded; unload and the load error path reset it
     * together with the config service's copy.
     */
    private var sourceConfiguration: SourceConfiguration? = null
    /**
     * This is set once and never cleared, which makes destroy run only once.
     */
    private var destroyed = false

    var config: PlayerConfiguration
        get() = configService.playerConfiguration
        set(value) {
            configService.playerConfiguration = value
            // The event is emitted on every set, even when the value is unchanged.
            eventEmitter.emit(ConfigurationUpdatedEvent(value))
        }

    /**
     * Without an ad player this is always false, so every call below takes its content branch.
     */
    override val isAd: Boolean
        get() = adPlayerApi?.isAd() ?: false

    fun load(sourceConfiguration: SourceConfiguration) {
        val sourceItem = sourceConfiguration.firstSourceItem
        // An empty configuration is rejected before anything is unloaded, so the current source
        // keeps playing.
        if (sourceItem == null) {
            eventEmitter.emit(ErrorEvent(ERROR_NO_SOURCE, "The source configuration holds no source item"))
            return
        }
        // The previous source is unloaded first, so its SourceUnloadedEvent comes before the new
        // SourceLoadEvent.
        if (this.sourceConfiguration != null) unload()
        this.sourceConfiguration = sourceConfiguration
        // The configuration is stored before the media source is built, so the config service
        // already holds it while the source is created.
        configService.sourceConfiguration = sourceConfiguration
        // The same loader factory goes to the media source and to the engine, so the two share it.
        val compositeLoaderFactory = CompositeLoaderFactory(true)
        val mediaSource = try {
            mediaSourceFactory.createMediaSource(sourceItem, bandwidthMeter, compositeLoaderFactory)
        } catch (e: Exception) {
            // The previous source was already unloaded above, so after this failure no source is
            // loaded.
            this.sourceConfiguration = null
            configService.sourceConfiguration = null
            eventEmitter.emit(ErrorEvent(ERROR_SOURCE, e.message ?: "The source can't be played"))
            return
        }
        // The engine gets the loader factory before it is prepared with the media source that uses
        // it.
        exoPlayer.setCompositeLoaderFactory(compositeLoaderFactory)
        eventEmitter.emit(SourceLoadEvent(sourceItem))
        exoPlayer.prepareSource(mediaSource)
        // This is emitted right after prepareSource returns.
        eventEmitter.emit(SourceLoadedEvent())
    }

    fun unload() {
        if (sourceConfiguration == null) return
        exoPlayer.stop()
        sourceConfiguration = null
        configService.sourceConfiguration = null
        eventEmitter.emit(SourceUnloadedEvent())
    }

    /**
     * isAd can only be true when adPlayerApi is non-null, and since that property is a val the !!
     * holds.
     */
    override fun play() = if (isAd) adPlayerApi!!.play() else playbackService.play()

    override fun pause() = if (isAd) adPlayerApi!!.pause() else playbackService.pause()

    override fun seek(time: Double) {
        // During an ad, a seek is dropped without an error or an event. timeShift below behaves
        // the same way.
        if (!isAd) playbackService.seek(time)
    }

    override fun timeShift(offset: Double) {
        if (!isAd) playbackService.timeShift(offset)
    }

    override val timeShift: Double get() = timeService.timeShift

    override val maxTimeShift: Double get() = timeService.maxTimeShift

    /**
     * Muting and volume go to the playback service even during an ad.
     */
    override fun mute() = playbackService.mute()

    override fun unmute() = playbackService.unmute()

    override val isMuted: Boolean get() = playbackService.isMuted

    override var volume: Int
        get() = playbackService.volume
        set(value) = playbackService.setVolume(value)

    /**
     * During an ad, the ad player's time and duration are reported instead of the content's.
     */
    override val currentTime: Double get() = if (isAd) adPlayerApi!!.getCurrentTime() else timeService.currentTime

    override val duration: Double get() = if (isAd) adPlayerApi!!.getDuration() else timeService.duration

    /**
     * The state flags come from the playback service even during an ad.
     */
    override val isPaused: Boolean get() = playbackService.isPaused

    override val isPlaying: Boolean get() = playbackService.isPlaying

    override val isStalled: Boolean get() = playbackService.isStalled

    override val availableAudio: Array<AudioTrack> get() = audioTrackSelector.availableAudio

    override val audio: AudioTrack? get() = audioTrackSelector.audio

    override fun setAudio(trackId: String) = audioTrackSelector.setAudio(trackId)

    override val availableSubtitles: Array<SubtitleTrack> get() = subtitleService.availableSubtitles

    override val subtitle: SubtitleTrack? get() = subtitleService.subtitle

    override fun setSubtitle(trackId: String?) = subtitleService.setSubtitle(trackId)

    override val playbackVideoData: VideoQuality? get() = videoQualityController.playbackVideoData

    override val playbackAudioData: AudioQuality? get() = audioQualityController.playbackAudioData

    fun setAdViewGroup(adViewGroup: android.view.ViewGroup?) {
        adPlayerApi?.setAdViewGroup(adViewGroup)
    }

    fun setSurface(surface: Surface?) = exoPlayer.setVideoSurface(surface)

    @Suppress("UNCHECKED_CAST")
    fun addEventListener(listener: EventListener<*>) =
        eventEmitter.addListener(listener as EventListener<BitmovinPlayerEvent>)

    @Suppress("UNCHECKED_CAST")
    fun removeEventListener(listener: EventListener<*>) =
        eventEmitter.removeListener(listener as EventListener<BitmovinPlayerEvent>)

    fun destroy() {
        if (destroyed) return
        destroyed = true
        // Unloading first means SourceUnloadedEvent comes before DestroyEvent, and both come
        // before the engine is released.
        unload()
        eventEmitter.emit(DestroyEvent())
        exoPlayer.release()
    }

    private companion object {
        /** Codes of ErrorEvent: 1001 for a source that can't be loaded, 1000 for a missing one. */
        const val ERROR_NO_SOURCE = 1000
        const val ERROR_SOURCE = 1001
    }
}
