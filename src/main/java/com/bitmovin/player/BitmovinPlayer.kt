package com.bitmovin.player

import android.content.Context
import android.view.Surface
import android.view.ViewGroup
import com.bitmovin.player.api.BufferApi
import com.bitmovin.player.api.VrApi
import com.bitmovin.player.api.event.EventHandler
import com.bitmovin.player.api.event.listener.EventListener
import com.bitmovin.player.config.PlayerConfiguration
import com.bitmovin.player.config.media.SourceConfiguration
import com.bitmovin.player.config.media.SourceItem
import com.bitmovin.player.config.track.AudioTrack
import com.bitmovin.player.config.track.SubtitleTrack
import com.bitmovin.player.di.KoinModuleManager
import com.bitmovin.player.di.create
import com.bitmovin.player.di.createPlayerModule
import com.bitmovin.player.quality.audio.AudioQuality
import com.bitmovin.player.quality.video.VideoQuality
import com.bitmovin.player.vr.orientation.TouchOrientationProvider
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.koinApplication

/**
 * The player. Each player starts its own dependency graph and hands every call to the core that
 * the graph builds.
 */
class BitmovinPlayer @JvmOverloads constructor(
    context: Context,
    playerConfiguration: PlayerConfiguration = PlayerConfiguration(),
) : EventHandler {
    private val koinApplication = koinApplication { androidContext(context.applicationContext) }
    private val moduleManager: KoinModuleManager = create(koinApplication)
    private val core: PlayerCore
    private var touchOrientationProvider: TouchOrientationProvider? = null

    init {
        moduleManager.loadModule(createPlayerModule(false))
        koinApplication.createEagerInstances()
        core = moduleManager.get(PlayerCore::class, null, null)
        core.config = playerConfiguration
        playerConfiguration.sourceConfiguration?.let { load(it) }
    }

    val config: PlayerConfiguration
        get() = core.config

    val buffer: BufferApi
        get() = core.buffer

    val vr: VrApi
        get() = core.vr

    val isAd: Boolean
        get() = core.isAd

    val isCasting: Boolean
        get() = false

    val isPaused: Boolean
        get() = core.isPaused

    val isPlaying: Boolean
        get() = core.isPlaying

    val isStalled: Boolean
        get() = core.isStalled

    val isMuted: Boolean
        get() = core.isMuted

    var volume: Int
        get() = core.volume
        set(value) {
            core.volume = value
        }

    val currentTime: Double
        get() = core.currentTime

    val duration: Double
        get() = core.duration

    val timeShift: Double
        get() = core.timeShift

    val maxTimeShift: Double
        get() = core.maxTimeShift

    val availableAudio: Array<AudioTrack>
        get() = core.availableAudio

    val audio: AudioTrack?
        get() = core.audio

    val availableSubtitles: Array<SubtitleTrack>
        get() = core.availableSubtitles

    val subtitle: SubtitleTrack?
        get() = core.subtitle

    val playbackVideoData: VideoQuality?
        get() = core.playbackVideoData

    val playbackAudioData: AudioQuality?
        get() = core.playbackAudioData

    fun load(sourceConfiguration: SourceConfiguration) = core.load(sourceConfiguration)

    fun load(sourceItem: SourceItem) = load(SourceConfiguration().apply { addSourceItem(sourceItem) })

    fun unload() = core.unload()

    fun play() = core.play()

    fun pause() = core.pause()

    fun seek(time: Double) = core.seek(time)

    fun timeShift(offset: Double) = core.timeShift(offset)

    fun mute() = core.mute()

    fun unmute() = core.unmute()

    fun setAudio(trackId: String) = core.setAudio(trackId)

    fun setSubtitle(trackId: String?) = core.setSubtitle(trackId)

    fun castVideo() {}

    override fun addEventListener(listener: EventListener<*>) = core.addEventListener(listener)

    override fun removeEventListener(listener: EventListener<*>) = core.removeEventListener(listener)

    fun setAdViewGroup(adViewGroup: ViewGroup?) = core.setAdViewGroup(adViewGroup)

    fun setSurface(surface: Surface?) = core.setSurface(surface)

    fun setTouchOrientationProvider(provider: TouchOrientationProvider?) {
        touchOrientationProvider = provider
    }

    fun onStart() {}

    fun onResume() {}

    fun onPause() {}

    /**
     * The screen is no longer visible: local playback pauses.
     */
    fun onStop() {
        if (!isCasting) pause()
    }

    fun destroy() {
        core.destroy()
        moduleManager.close()
    }
}
