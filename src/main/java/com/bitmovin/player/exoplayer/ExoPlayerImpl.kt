/*
 * Adapts a single ExoPlayer instance to the ExoPlayerAdapter interface, routing nearly every
 * player read and command through runOnAppThread so that it runs on the player's application
 * thread or, when directRun is set, on the caller's thread. The class also keeps its own immutable
 * sets of registered listeners, replacing the set on each add or remove. These sets let release
 * detach everything it had attached to the player and to the media source. Media source listeners
 * can be registered before any source exists and are attached when prepareSource runs. Buffer
 * position queries prefer values from the composite loader factory and fall back to the player's
 * own buffered position.
 */
package com.bitmovin.player.exoplayer

import android.content.Context
import android.os.Handler
import android.view.Surface
import android.view.SurfaceHolder
import com.bitmovin.player.exoplayer.metadata.MetadataOutputListener
import com.bitmovin.player.exoplayer.trackselection.PlayerTrackSelector
import com.bitmovin.player.exoplayer.bandwidth.BandwidthMeter
import com.bitmovin.player.rendering.CustomRenderersFactory
import com.bitmovin.player.source.CompositeLoaderFactory
import com.bitmovin.player.util.DispatcherProvider
import com.bitmovin.player.util.DispatcherProviders
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SeekParameters
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.metadata.MetadataOutput
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.MediaSourceEventListener
import com.google.android.exoplayer2.text.TextOutput
import com.google.android.exoplayer2.video.VideoListener
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.runBlocking

@Suppress("TooManyFunctions")
class ExoPlayerImpl(
    context: Context,
    private val mainHandler: Handler,
    trackSelector: PlayerTrackSelector,
    loadControl: BufferLoadControl,
    bandwidthMeter: BandwidthMeter,
    shouldEmitAllPendingMetadataOnStreamEnd: () -> Boolean,
    shouldApplyTtmlRegionWorkaround: () -> Boolean,
    directRun: Boolean
) : ExoPlayerAdapter {

    private var surfaceHolder: SurfaceHolder? = null
    private var surface: Surface? = null
    /**
     * Fixed at construction and read by runOnAppThread on every call; the setter is private, so
     * nothing outside this class can change it.
     */
    var directRun = directRun
        private set

    private var compositeLoaderFactory: CompositeLoaderFactory? = null
    private var mediaSource: MediaSource? = null
    private var released = false
    private var muted = false
    private var volume = 1f

    private val dispatcherProvider: DispatcherProvider = DispatcherProviders.get()
    /**
     * Lazy because simpleExoPlayer is declared further down: eager initialisation here would read
     * that property before it is assigned. The first access happens in init, through
     * runOnAppThread, after the player has been built.
     */
    private val appDispatcher: MainCoroutineDispatcher by lazy {
        dispatcherProvider.createDispatcher(simpleExoPlayer.applicationLooper, "ExoPlayer app thread dispatcher")
    }

    /**
     * Each set is replaced, never mutated, on add or remove. A duplicate add therefore leaves a
     * single entry, and a remove of an unknown listener leaves the set unchanged.
     */
    private var analyticsListeners: Set<AnalyticsListener> = emptySet()
    private var textOutputs: Set<TextOutput> = emptySet()
    private var videoListeners: Set<VideoListener> = emptySet()
    private var metadataOutputs: Set<MetadataOutput> = emptySet()
    private var mediaSourceListeners: Set<MediaSourceEventListener> = emptySet()
    private var eventListeners: Set<Player.EventListener> = emptySet()
    private var renderFrameBlocks: Set<() -> Unit> = emptySet()

    /**
     * The callbacks read metadataOutputs and renderFrameBlocks when they fire, not when the
     * factory is created. Outputs and blocks added later are therefore still reached.
     */
    private val renderersFactory = CustomRenderersFactory(
        context = context,
        onMetadataDecodedListener = { metadata, timeSeconds ->
            metadataOutputs.forEach { output -> (output as? MetadataOutputListener)?.onTimedMetadata(metadata, timeSeconds) }
        },
        onFrameRenderedBlock = { renderFrameBlocks.forEach { it() } },
        shouldEmitAllPendingMetadataOnStreamEnd = shouldEmitAllPendingMetadataOnStreamEnd,
        shouldApplyTtmlRegionWorkaround = shouldApplyTtmlRegionWorkaround
    )

    /**
     * Track selector, load control and bandwidth meter must be applied to the builder before
     * build, since the built player is the only instance this class ever uses.
     */
    private val simpleExoPlayer = dispatcherProvider.createSimpleExoPlayer(context, renderersFactory).apply {
        setTrackSelector(trackSelector)
        setLoadControl(loadControl)
        setBandwidthMeter(bandwidthMeter)
        @Suppress("DEPRECATION")
        experimentalSetThrowWhenStuckBuffering(false)
    }.build()

    init {
        addListenersToPlayer()

        when {
            surface != null -> runOnAppThread { simpleExoPlayer.setVideoSurface(surface) }
            surfaceHolder != null -> runOnAppThread { simpleExoPlayer.setVideoSurfaceHolder(surfaceHolder) }
        }

        // Puts the new player into a known state: default speed and pitch, full volume, paused,
        // and default seek parameters.
        setPlaybackParameters(PlaybackParameters.DEFAULT)
        setVolume(1f)
        setPlayWhenReady(false)
        setSeekParameters(SeekParameters.DEFAULT)
    }

    private fun addListenersToPlayer() {
        analyticsListeners.forEach { simpleExoPlayer.addAnalyticsListener(it) }
        textOutputs.forEach { simpleExoPlayer.addTextOutput(it) }
        videoListeners.forEach { simpleExoPlayer.addVideoListener(it) }
        metadataOutputs.forEach { simpleExoPlayer.addMetadataOutput(it) }
        eventListeners.forEach { simpleExoPlayer.addListener(it) }
    }

    private fun clearListeners() {
        analyticsListeners = emptySet()
        textOutputs = emptySet()
        videoListeners = emptySet()
        metadataOutputs = emptySet()
        mediaSourceListeners = emptySet()
        eventListeners = emptySet()
    }

    /**
     * Listeners are detached before the player is released, and release itself runs on the app
     * thread.
     */
    private fun releasePlayer() {
        mediaSource?.let {
            removeMediaSourceListeners(it)
        }
        removeListenersFromPlayer()
        runOnAppThread { simpleExoPlayer.release() }
    }

    private fun removeListenersFromPlayer() {
        analyticsListeners.forEach { simpleExoPlayer.removeAnalyticsListener(it) }
        textOutputs.forEach { simpleExoPlayer.removeTextOutput(it) }
        videoListeners.forEach { simpleExoPlayer.removeVideoListener(it) }
        metadataOutputs.forEach { simpleExoPlayer.removeMetadataOutput(it) }
        eventListeners.forEach { simpleExoPlayer.removeListener(it) }
    }

    // Player's buffered position converted from milliseconds to microseconds
    private val bufferedPositionUs get() = runOnAppThread { simpleExoPlayer.bufferedPosition * 1000 }

    override fun getCurrentTimeline() = runOnAppThread { simpleExoPlayer.currentTimeline }
    override fun getDuration() = runOnAppThread { simpleExoPlayer.duration }
    override fun getPrimaryBufferStartPositionUs(): Long {
        return compositeLoaderFactory?.compositeLoader?.primaryBufferStartPositionUs ?: C.TIME_UNSET
    }

    override fun getPlaybackParameters() = runOnAppThread { simpleExoPlayer.playbackParameters }
    override fun setPlaybackParameters(value: PlaybackParameters) = runOnAppThread { simpleExoPlayer.playbackParameters = value }

    override fun getPlaybackState(): Int = runOnAppThread { simpleExoPlayer.playbackState }
    override fun getRepeatMode() = runOnAppThread { simpleExoPlayer.repeatMode }
    override fun getRendererCount() = runOnAppThread { simpleExoPlayer.rendererCount }
    override fun getCurrentWindowIndex(): Int = runOnAppThread { simpleExoPlayer.currentWindowIndex }

    override fun getCurrentPosition(): Long = runOnAppThread { simpleExoPlayer.currentPosition }


    /**
     * The flag is set first, so any add or remove call made after this point is ignored, even
     * while teardown is still running. The sets are emptied only after releasePlayer has used them
     * to detach listeners.
     */
    override fun release() {
        released = true
        releasePlayer()
        clearListeners()
    }

    override fun stop() {
        // The nested setPlayWhenReady call also goes through runOnAppThread; it runs on the thread
        // already executing this block.
        runOnAppThread {
            simpleExoPlayer.stop()
            setPlayWhenReady(false)
        }
    }

    private fun removeMediaSourceListeners(mediaSource: MediaSource) {
        mediaSourceListeners.forEach { mediaSource.removeEventListener(it) }
    }

    /**
     * The player fallback is in microseconds: a player buffered position of 2500 ms yields
     * 2,500,000.
     */
    override fun getPrimaryBufferedPositionUs(): Long {
        return compositeLoaderFactory?.compositeLoader?.primaryBufferedPositionUs ?: bufferedPositionUs
    }

    override fun getManifest(): Any? = runOnAppThread { simpleExoPlayer.currentManifest }
    /**
     * Reports the play-when-ready flag rather than whether frames are advancing. It is true while
     * buffering if play was requested.
     */
    override fun isPlaying(): Boolean = runOnAppThread { simpleExoPlayer.playWhenReady }
    /**
     * Any state other than idle counts as prepared, including buffering, ready and ended.
     */
    override fun isPrepared(): Boolean = runOnAppThread { simpleExoPlayer.playbackState != Player.STATE_IDLE }
    override fun isLive(): Boolean = runOnAppThread { simpleExoPlayer.isCurrentWindowLive }

    /**
     * Muting keeps the volume that was set, so unmuting brings it back.
     */
    override fun setMuted(isMuted: Boolean) {
        muted = isMuted
        runOnAppThread { simpleExoPlayer.volume = if (muted) 0f else volume }
    }

    override fun setVolume(volume: Float) {
        // Clamped to 0..1: 1.5 is stored as 1.0 and -0.2 as 0.0. While muted, the value is only
        // stored and is applied by a later setMuted(false).
        this.volume = volume.coerceIn(0f, 1f)
        if (!muted) runOnAppThread { simpleExoPlayer.volume = this.volume }
    }

    override fun setSeekParameters(value: SeekParameters) = runOnAppThread { simpleExoPlayer.setSeekParameters(value) }

    override fun prepareSource(mediaSource: MediaSource) {
        // Listeners are attached before the source is set and prepared, so they also receive the
        // source's earliest events. The source is remembered so that later add and remove calls
        // and release can reach it.
        runOnAppThread {
            addMediaSourceListeners(mediaSource)
            simpleExoPlayer.setMediaSource(mediaSource)
            simpleExoPlayer.prepare()
            this.mediaSource = mediaSource
        }
    }

    override fun seekTo(positionMs: Long) = runOnAppThread { simpleExoPlayer.seekTo(positionMs) }

    override fun getRendererType(index: Int) = runOnAppThread { simpleExoPlayer.getRendererType(index) }

    /**
     * Null listeners and any call after release are ignored. The same rule holds for every add and
     * remove method for listeners and outputs.
     */
    override fun addEventListener(listener: Player.EventListener?) {
        if (!released && listener != null) {
            eventListeners = eventListeners.plus(listener)
            simpleExoPlayer.addListener(listener)
        }
    }

    override fun addAnalyticsListener(listener: AnalyticsListener?) {
        if (!released && listener != null) {
            analyticsListeners = analyticsListeners.plus(listener)
            simpleExoPlayer.addAnalyticsListener(listener)
        }
    }

    override fun addTextOutput(listener: TextOutput?) {
        if (!released && listener != null) {
            textOutputs = textOutputs.plus(listener)
            simpleExoPlayer.addTextOutput(listener)
        }
    }

    override fun addMetadataOutput(listener: MetadataOutput?) {
        if (!released && listener != null) {
            metadataOutputs = metadataOutputs.plus(listener)
            simpleExoPlayer.addMetadataOutput(listener)
        }
    }

    override fun addMediaSourceEventListener(listener: MediaSourceEventListener?) {
        if (!released && listener != null) {
            mediaSourceListeners = mediaSourceListeners.plus(listener)
            // With no prepared source yet, the listener is only stored; prepareSource attaches it
            // later. Events are delivered through mainHandler.
            mediaSource?.addEventListener(mainHandler, listener)
        }
    }

    /**
     * Not gated by released. The block runs on every rendered frame through the renderers factory
     * callback.
     */
    override fun addRenderFrameBlock(onRenderFrameBlock: () -> Unit) {
        renderFrameBlocks = renderFrameBlocks.plus(onRenderFrameBlock)
    }

    private fun addMediaSourceListeners(mediaSource: MediaSource) {
        mediaSourceListeners.forEach { mediaSource.addEventListener(mainHandler, it) }
    }

    override fun setPlayWhenReady(playWhenReady: Boolean) {
        runOnAppThread { simpleExoPlayer.playWhenReady = playWhenReady }
    }

    /**
     * At most one of surface and surfaceHolder is kept; setting one clears the other.
     */
    override fun setVideoSurfaceHolder(surfaceHolder: SurfaceHolder?) {
        this.surfaceHolder = surfaceHolder
        this.surface = null
        runOnAppThread { simpleExoPlayer.setVideoSurfaceHolder(surfaceHolder) }
    }

    override fun setVideoSurface(surface: Surface?) {
        this.surfaceHolder = null
        this.surface = surface
        runOnAppThread { simpleExoPlayer.setVideoSurface(surface) }
    }

    /**
     * Until a factory with a composite loader is set, the start positions report C.TIME_UNSET and
     * the buffered positions fall back to the player's value.
     */
    override fun setCompositeLoaderFactory(compositeLoaderFactory: CompositeLoaderFactory?) {
        this.compositeLoaderFactory = compositeLoaderFactory
    }

    override fun getSecondaryBufferStartPositionUs(): Long {
        return compositeLoaderFactory?.compositeLoader?.secondaryBufferStartPositionUs ?: C.TIME_UNSET
    }

    override fun getSecondaryBufferedPositionUs(): Long {
        return compositeLoaderFactory?.compositeLoader?.secondaryBufferedPositionUs ?: bufferedPositionUs
    }

    // Runs the command directly, or blocks until it has run on the player's application thread
    private fun <T> runOnAppThread(command: () -> T): T {
        return if (directRun) {
            command()
        } else {
            // The immediate variant runs the block in place when the caller is already on the
            // player's application thread. Otherwise the caller's thread blocks until the block
            // has run there and returned its value.
            runBlocking(appDispatcher.immediate) {
                command()
            }
        }
    }

    override fun removeEventListener(listener: Player.EventListener?) {
        if (!released && listener != null) {
            eventListeners = eventListeners.minus(listener)
            simpleExoPlayer.removeListener(listener)
        }
    }

    override fun removeAnalyticsListener(listener: AnalyticsListener?) {
        if (!released && listener != null) {
            analyticsListeners = analyticsListeners.minus(listener)
            simpleExoPlayer.removeAnalyticsListener(listener)
        }
    }

    override fun removeTextOutput(listener: TextOutput?) {
        if (!released && listener != null) {
            textOutputs = textOutputs.minus(listener)
            simpleExoPlayer.removeTextOutput(listener)
        }
    }

    override fun removeMetadataOutput(listener: MetadataOutput?) {
        if (!released && listener != null) {
            metadataOutputs = metadataOutputs.minus(listener)
            simpleExoPlayer.removeMetadataOutput(listener)
        }
    }

    override fun removeMediaSourceEventListener(listener: MediaSourceEventListener?) {
        if (!released && listener != null) {
            mediaSourceListeners = mediaSourceListeners.minus(listener)
            mediaSource?.removeEventListener(listener)
        }
    }

    /**
     * Removal matches by equality, so the same function instance that was added must be passed.
     */
    override fun removeRenderFrameBlock(onRenderFrameBlock: () -> Unit) {
        renderFrameBlocks = renderFrameBlocks.minus(onRenderFrameBlock)
    }
}
