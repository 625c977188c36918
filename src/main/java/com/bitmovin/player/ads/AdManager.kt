/*
 * Manages ad playback alongside the main player. Once started, it listens for source load and
 * unload, ad break and playback finished events, and builds its ad objects only when they are
 * first needed. initializeAds creates a separate ad player, its overlay view and an IMA display
 * container, then wires an AdLoaderRouter and an AdPlayerRouter, each keyed by AdSourceType, into
 * a DefaultAdScheduler that receives every ScheduledAdItem. Ads are scheduled only after a source
 * load, either from the configured schedule or through scheduleAd, and source unload or stop tears
 * everything down through releaseAds.
 */
package com.bitmovin.player.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import com.bitmovin.player.AdBitmovinPlayer
import com.bitmovin.player.ImaVideoPlayerAdapter
import com.bitmovin.player.api.event.data.AdBreakFinishedEvent
import com.bitmovin.player.api.event.data.AdBreakStartedEvent
import com.bitmovin.player.api.event.data.AdErrorEvent
import com.bitmovin.player.api.event.data.PlaybackFinishedEvent
import com.bitmovin.player.api.event.data.SourceLoadEvent
import com.bitmovin.player.api.event.data.SourceUnloadedEvent
import com.bitmovin.player.config.advertising.AdItem
import com.bitmovin.player.config.advertising.AdSourceType
import com.bitmovin.player.model.advertising.AdConfiguration
import com.bitmovin.player.core.PlayerComponent
import com.bitmovin.player.config.service.ConfigService
import com.bitmovin.player.events.bus.EventEmitter
import com.bitmovin.player.cast.control.PlaybackService
import com.bitmovin.player.latency.LiveLatencyController
import com.bitmovin.player.util.DispatcherProvider
import com.bitmovin.player.util.DispatcherProviders
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer

internal class AdManager(
    private val context: Context,
    private val eventEmitter: EventEmitter,
    private val configService: ConfigService,
    private val timeService: LiveLatencyController,
    private val playbackService: PlaybackService,
    private val adPlaybackEventSender: AdEventListener
) : PlayerComponent(), AdPlayerApi {

    /**
     * Set on source load and cleared on source unload; scheduleAd drops items while it is false.
     */
    private var sourceLoaded = false
    private var adContainer: ViewGroup? = null

    /**
     * These lateinit fields are assigned only in initializeAds, so each use is guarded by
     * isInitialized, which checks player, the last field set there.
     */
    private lateinit var adScheduler: AdScheduler
    private lateinit var adViewHandler: VideoAdOverlay
    /**
     * Null until initializeAds runs, and stays null if getImaSdkFactory returns null;
     * setAdViewGroup updates it only when it exists.
     */
    private var adDisplayContainer: AdDisplayContainer? = null
    private var player: AdBitmovinPlayer? = null
    private lateinit var adPlayer: AdPlayer
    private lateinit var adLoader: AdLoader

    private val dispatcherProvider: DispatcherProvider = DispatcherProviders.get()

    /**
     * The IMA loader receives adDisplayContainer, so this must run after that container is
     * created, as initializeAds does.
     */
    private fun createAdLoaders(): Map<AdSourceType, AdLoader> {
        return mapOf(
            AdSourceType.PROGRESSIVE to createProgressiveAdLoader(),
            AdSourceType.IMA to createAdLoader(context, eventEmitter, configService, timeService, adDisplayContainer)
        )
    }

    /**
     * Turns loader failures into an AdErrorEvent on the shared emitter; a null scheduledAdItem
     * yields a null ad item in the event.
     */
    private val errorListener = object : AdErrorListener {
        override fun onError(
            scheduledAdItem: ScheduledAdItem?,
            errorCode: Int,
            message: String?,
            adConfiguration: AdConfiguration?
        ) {
            eventEmitter.emit(
                AdErrorEvent(
                    scheduledAdItem?.adItem,
                    errorCode,
                    message,
                    adConfiguration
                )
            )
        }
    }

    /**
     * Returns early once the ad player exists while running, so repeated schedule calls reuse the
     * same objects.
     */
    private fun initializeAds() {
        if (isInitialized()) {
            return
        }

        val companionAdContainers = configService.playerConfiguration.advertisingConfiguration?.companionAdContainers

        // The overlay, the display container and the IMA adapter all wrap this one new ad player.
        val player = createPlayer(context).also {
            adViewHandler = createAdOverlay(context, it, adContainer)
            adDisplayContainer = getImaSdkFactory()?.createAdDisplayContainer()?.also { container ->
                adContainer?.let { adContainerView -> container.adContainer = adContainerView }
                if (companionAdContainers != null) {
                    container.companionSlots = createCompanionSlots(companionAdContainers)
                }
                container.player = ImaVideoPlayerAdapter(it)
            }
        }

        // Loader and player routers each hold one entry per AdSourceType, and the scheduler
        // receives both routers rather than a single implementation.
        adLoader = AdLoaderRouter(createAdLoaders()).also { it.setListener(errorListener) }
        val adPlayerRouter = AdPlayerRouter(createAdPlayers(player))
        adPlayer = adPlayerRouter
        adScheduler = DefaultAdScheduler(
            eventEmitter,
            timeService,
            playbackService,
            adLoader,
            adPlayerRouter,
        )

        // player is assigned last, so if any step above throws, isInitialized stays false and
        // releaseAds does nothing.
        player.addListener(adPlaybackEventSender)

        this.player = player
    }

    /**
     * False before the first schedule and again after releaseAds, even while the component runs.
     */
    private fun isInitialized(): Boolean = isRunning() && player != null

    /**
     * Releases loader, scheduler and ad player, then destroys the IMA container and ad player, and
     * finally calls reparent with the current adContainer before releasing the overlay.
     */
    private fun releaseAds() {
        if (!isInitialized()) {
            return
        }

        adLoader.release()
        adScheduler.release()
        adPlayer.release()
        adDisplayContainer?.destroy()
        adDisplayContainer = null

        player?.destroy()
        player = null

        adViewHandler.reparent(adContainer)
        adViewHandler.release()
    }

    /**
     * An absent or empty schedule returns before initializeAds, so sources without configured ads
     * create no ad objects. Example: a schedule of two AdItems yields two ScheduledAdItems, passed
     * to the scheduler in list order.
     */
    private fun scheduleConfiguredAds() {
        val adItems = configService.playerConfiguration.advertisingConfiguration?.schedule
            ?.ifEmpty { null }
            ?: return

        initializeAds()

        val scheduledAdItems = adItems.map { ScheduledAdItem(it) }

        scheduledAdItems.forEach { adScheduler.scheduleAdItem(it) }
    }

    /**
     * While no ad player exists, these getters report 0.0, 0 or false instead of failing.
     */
    override fun getAudioBufferLength() = player?.audioBufferLength ?: 0.0

    override fun getCurrentTime() = player?.currentTime ?: 0.0

    override fun getDuration() = player?.duration ?: 0.0

    override fun getVideoBufferLength() = player?.videoBufferLength ?: 0.0

    override fun getVolume() = player?.volume ?: 0

    /**
     * adPlayer is lateinit, so isInitialized is checked first to avoid reading it before
     * assignment.
     */
    override fun isAd() = isInitialized() && adPlayer.isAd()

    override fun isMuted() = player?.isMuted ?: false

    override fun isPaused() = player?.isPaused ?: false

    override fun isPlaying() = player?.isPlaying ?: false

    override fun mute() {
        player?.mute()
    }

    override fun pause() {
        if (!isInitialized()) {
            return
        }

        adPlayer.pause()
    }

    override fun play() {
        if (!isInitialized()) {
            return
        }

        adPlayer.play()
    }

    /**
     * Items given before a source load are dropped silently; otherwise the ad objects are created
     * on demand.
     */
    override fun scheduleAd(adItem: AdItem) {
        if (!sourceLoaded) return
        initializeAds()
        adScheduler.scheduleAdItem(ScheduledAdItem(adItem))
    }

    /**
     * reparent receives both the old and the new group, so the field is replaced only afterwards;
     * a null group is stored as given.
     */
    override fun setAdViewGroup(adViewGroup: ViewGroup?) {
        if (isInitialized()) {
            adViewHandler.reparent(adContainer, adViewGroup)
        }
        adContainer = adViewGroup
        adDisplayContainer?.adContainer = adViewGroup
    }

    override fun setVolume(volume: Int) {
        player?.volume = volume
    }

    override fun skipAd() {
        if (!isInitialized()) {
            return
        }

        adPlayer.skipCurrentAd()
    }

    /**
     * Handlers are registered only from here on, and each one also checks isRunning before acting.
     */
    override fun start() {
        super.start()

        eventEmitter.addTypedListener(SourceLoadEvent::class, ::onSourceLoad)
        eventEmitter.addTypedListener(SourceUnloadedEvent::class, ::onSourceUnloaded)
        eventEmitter.addTypedListener(AdBreakStartedEvent::class, ::onAdBreakStarted)
        eventEmitter.addTypedListener(AdBreakFinishedEvent::class, ::onAdBreakFinished)
        eventEmitter.addTypedListener(PlaybackFinishedEvent::class, ::onPlaybackFinished)
    }

    /**
     * releaseAds runs before super.stop because it returns early unless isInitialized, which
     * includes isRunning.
     */
    override fun stop() {
        eventEmitter.apply {
            removeGlobalListener(::onSourceLoad)
            removeGlobalListener(::onSourceUnloaded)
            removeGlobalListener(::onAdBreakStarted)
            removeGlobalListener(::onAdBreakFinished)
            removeGlobalListener(::onPlaybackFinished)
        }

        releaseAds()

        super.stop()
    }

    override fun unmute() {
        player?.unmute()
    }

    /**
     * Marks the source loaded and schedules any configured ads for it.
     */
    private fun onSourceLoad(event: SourceLoadEvent) {
        if (!isRunning()) return

        sourceLoaded = true
        scheduleConfiguredAds()
    }

    /**
     * Releasing here means the next source load builds fresh ad objects.
     */
    private fun onSourceUnloaded(event: SourceUnloadedEvent) {
        if (!isRunning()) return

        sourceLoaded = false
        releaseAds()
    }

    /**
     * Installed for each break and removed again in onAdBreakFinished.
     */
    private fun onAdBreakStarted(event: AdBreakStartedEvent) {
        if (!isRunning()) return

        eventEmitter.addInternalListenerFilter(::filterOutPlaybackEvents)
    }

    private fun onAdBreakFinished(event: AdBreakFinishedEvent) {
        if (!isRunning()) return

        // The ad player is unloaded after every break, and the filter added at break start, which
        // let the player's internal listeners receive only pause and stall events, is removed.
        player?.unload()
        eventEmitter.removeInternalListenerFilter(::filterOutPlaybackEvents)
    }

    /**
     * Resets the ad player when main playback ends; the ad objects themselves stay alive.
     */
    private fun onPlaybackFinished(event: PlaybackFinishedEvent) {
        if (!isRunning()) return

        player?.reset()
    }

    /**
     * Both players wrap the same AdBitmovinPlayer; only the progressive one is given a main-thread
     * Handler.
     */
    private fun createAdPlayers(player: AdBitmovinPlayer): Map<AdSourceType, AdPlayer> {
        return mapOf(
            AdSourceType.PROGRESSIVE to player.createProgressiveAdPlayer(
                eventEmitter,
                timeService,
                playbackService,
                Handler(Looper.getMainLooper()),
            ),
            AdSourceType.IMA to player.createImaAdPlayer(
                eventEmitter,
                timeService,
                playbackService,
            ),
        )
    }
}
