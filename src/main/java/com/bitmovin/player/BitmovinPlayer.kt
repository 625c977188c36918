/*
 * Exposes the public player. Each instance builds its own dependency graph: the core module first,
 * then the cast module, which is enabled only if the cast manager is already initialized. Every
 * playback call and state read goes to whichever PlayerApi is active: the cast PlayerImpl while a
 * session is connected, otherwise PlayerCore. Loading, unloading, listeners, surfaces and ad views
 * always go to the core. The core's configuration is set before any source from it is loaded.
 * destroy tears things down in reverse: the cast parts first, then the core, then the graph.
 */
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
import com.bitmovin.player.cast.BitmovinCastManager
import com.bitmovin.player.di.KoinModuleManager
import com.bitmovin.player.di.PlayerComponentFactory
import com.bitmovin.player.di.create
import com.bitmovin.player.di.createPlayerModule
import com.bitmovin.player.config.quality.AudioQuality
import com.bitmovin.player.config.quality.VideoQuality
import com.bitmovin.player.vr.orientation.TouchOrientationProvider
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.parametersOf
import org.koin.dsl.koinApplication

/**
 * The player. Each player starts its own dependency graph and hands every call to the core that
 * the graph builds.
 */
class BitmovinPlayer @JvmOverloads constructor(
    context: Context,
    playerConfiguration: PlayerConfiguration = PlayerConfiguration(),
) : EventHandler {
    /**
     * Only the application context is handed to the graph, not the caller's context.
     */
    private val koinApplication = koinApplication { androidContext(context.applicationContext) }
    private val moduleManager: KoinModuleManager = create(koinApplication)
    private val core: PlayerCore
    private val castPlayer: PlayerImpl?
    private val castHolder: PlayerHolder?
    private var touchOrientationProvider: TouchOrientationProvider? = null

    init {
        // The core module is loaded first, so the cast module loaded next can resolve against it.
        moduleManager.loadModule(createPlayerModule(false))
        // With the cast manager initialized, the cast module of its receiver version comes along.
        val castEnabled = BitmovinCastManager.isInitialized()
        moduleManager.loadModule(PlayerComponentFactory.createCastModuleFactory().createModule(castEnabled))
        // Eager instances are created only after both modules are loaded, so they can depend on
        // either one.
        koinApplication.createEagerInstances()
        core = moduleManager.get(PlayerCore::class, null, null)
        // Setting the configuration goes through the core's setter and emits a
        // ConfigurationUpdatedEvent.
        core.config = playerConfiguration
        // The local player doesn't go on in the background while casting.
        castHolder = if (castEnabled) moduleManager.get(PlayerHolder::class, null) { parametersOf({ false }) } else null
        // Without cast both cast fields stay null, and every call below then falls back to the
        // core.
        castPlayer = if (castEnabled) moduleManager.get(PlayerImpl::class, null, null) else null
        // A source in the configuration is loaded here, after the cast parts exist.
        playerConfiguration.sourceConfiguration?.let { load(it) }
    }

    val config: PlayerConfiguration
        get() = core.config

    val buffer: BufferApi
        get() = player.buffer

    val vr: VrApi
        get() = player.vr

    val isAd: Boolean
        get() = player.isAd

    val isCasting: Boolean
        get() = castPlayer?.isCasting ?: false

    /**
     * The player that takes the playback calls: the receiver's while casting.
     */
    private val player: PlayerApi
        get() = castPlayer?.takeIf { it.isCasting } ?: core

    val isPaused: Boolean
        get() = player.isPaused

    val isPlaying: Boolean
        get() = player.isPlaying

    val isStalled: Boolean
        get() = player.isStalled

    val isMuted: Boolean
        get() = player.isMuted

    var volume: Int
        get() = player.volume
        set(value) {
            player.volume = value
        }

    val currentTime: Double
        get() = player.currentTime

    val duration: Double
        get() = player.duration

    val timeShift: Double
        get() = player.timeShift

    val maxTimeShift: Double
        get() = player.maxTimeShift

    val availableAudio: Array<AudioTrack>
        get() = player.availableAudio

    val audio: AudioTrack?
        get() = player.audio

    val availableSubtitles: Array<SubtitleTrack>
        get() = player.availableSubtitles

    val subtitle: SubtitleTrack?
        get() = player.subtitle

    val playbackVideoData: VideoQuality?
        get() = player.playbackVideoData

    val playbackAudioData: AudioQuality?
        get() = player.playbackAudioData

    /**
     * Loading always goes to the local core, even while casting. Casting the loaded source is a
     * separate castVideo call.
     */
    fun load(sourceConfiguration: SourceConfiguration) = core.load(sourceConfiguration)

    /**
     * A single item is wrapped in a new configuration that holds only that item.
     */
    fun load(sourceItem: SourceItem) = load(SourceConfiguration().apply { addSourceItem(sourceItem) })

    fun unload() = core.unload()

    fun play() = player.play()

    fun pause() = player.pause()

    fun seek(time: Double) = player.seek(time)

    fun timeShift(offset: Double) = player.timeShift(offset)

    fun mute() = player.mute()

    fun unmute() = player.unmute()

    fun setAudio(trackId: String) = player.setAudio(trackId)

    fun setSubtitle(trackId: String?) = player.setSubtitle(trackId)

    fun castVideo() {
        // Without the cast module this does nothing.
        castPlayer?.castVideo()
    }

    /**
     * Listeners register on the core's emitter. The cast parts emit on the graph's emitter too, so
     * cast events also reach them.
     */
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
        // While casting, playback belongs to the receiver and is left running.
        if (!isCasting) pause()
    }

    fun destroy() {
        // The session listener is removed first, so an ending session can't trigger a hand-back
        // during teardown.
        castHolder?.stop()
        castPlayer?.destroy()
        core.destroy()
        // The graph is closed last, after every part taken from it has been stopped.
        moduleManager.close()
    }
}
