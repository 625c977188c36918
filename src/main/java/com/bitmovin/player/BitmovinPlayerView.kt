/*
 * Hosts a player's video surface, poster image, ad container, optional VR surface and optional UI
 * overlay, and binds them to whichever BitmovinPlayer is attached. Constructors inflate the layout
 * through initViews and then call setPlayer, which detaches any previous player, registers the
 * listener fields, hands over the ad container and applies the player's configuration (VR surface,
 * UI enablement, scaling mode). Player events reach companion functions through those listener
 * fields, passing the view explicitly; they adjust aspect ratio, poster visibility and VR wiring.
 * Fullscreen, picture-in-picture and scaling changes are reported to UI listeners through an
 * emitter bound to the main looper. The host must forward lifecycle calls, and onDestroy releases
 * the player along with the views.
 */
package com.bitmovin.player

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import com.bitmovin.player.api.UserInterfaceAPI
import com.bitmovin.player.api.event.EventHandler
import com.bitmovin.player.api.event.data.AdStartedEvent
import com.bitmovin.player.api.event.data.ConfigurationUpdatedEvent
import com.bitmovin.player.api.event.data.FullscreenEnterEvent
import com.bitmovin.player.api.event.data.FullscreenExitEvent
import com.bitmovin.player.api.event.data.PictureInPictureAvailabilityChangedEvent
import com.bitmovin.player.api.event.data.PictureInPictureEnterEvent
import com.bitmovin.player.api.event.data.PictureInPictureExitEvent
import com.bitmovin.player.api.event.data.SourceLoadEvent
import com.bitmovin.player.api.event.data.TimeChangedEvent
import com.bitmovin.player.api.event.data.VideoSizeChangedEvent
import com.bitmovin.player.api.event.listener.EventListener
import com.bitmovin.player.api.event.listener.OnAdStartedListener
import com.bitmovin.player.api.event.listener.OnConfigurationUpdatedListener
import com.bitmovin.player.api.event.listener.OnSourceLoadListener
import com.bitmovin.player.api.event.listener.OnTimeChangedListener
import com.bitmovin.player.api.event.listener.OnVideoSizeChangedListener
import com.bitmovin.player.config.PlayerConfiguration
import com.bitmovin.player.config.StyleConfiguration
import com.bitmovin.player.config.media.SourceConfiguration
import com.bitmovin.player.config.media.SourceItem
import com.bitmovin.player.config.vr.VRConfiguration
import com.bitmovin.player.events.bus.EventDispatcher
import com.bitmovin.player.events.bus.EventEmitter
import com.bitmovin.player.ui.CustomMessageHandler
import com.bitmovin.player.ui.FullscreenHandler
import com.bitmovin.player.ui.PictureInPictureHandler
import com.bitmovin.player.ui.PlayerUi
import com.bitmovin.player.ui.ScalingMode
import com.bitmovin.player.ui.ShutterViewController
import com.bitmovin.player.ui.event.data.FullscreenDisabledEvent
import com.bitmovin.player.ui.event.data.FullscreenEnabledEvent
import com.bitmovin.player.ui.event.data.ScalingModeChangedEvent
import com.bitmovin.player.util.AttributesChecker
import com.bitmovin.player.util.PosterBitmapLoader
import com.bitmovin.player.util.ScopeContext
import com.bitmovin.player.util.coroutines.CoroutineScopeFactory
import com.bitmovin.player.util.handler.HandlerUtils
import com.bitmovin.player.vr.VrSurfaceListener
import com.bitmovin.player.vr.VrSurfaceView
import com.bitmovin.player.vr.orientation.TouchOrientationProvider
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Class that represents Bitmovin's player user interface. It is a [FrameLayout] that should be
 * included in the layout. To play a video a player object is required, which can either be
 * configured/instantiated automatically by setting the [PlayerConfiguration] or it can be set
 * using the [setPlayer] function.
 **/
open class BitmovinPlayerView : FrameLayout, UserInterfaceAPI<BitmovinPlayer>, EventHandler {
    /**
     * Created or destroyed only inside postUiEnabled, so it is null while the style configuration
     * disables the UI or after setPlayer(null).
     */
    private var playerUi: PlayerUi? = null
    /**
     * The lateinit views and the emitter are assigned in initViews; in edit mode the constructors
     * return before that, so any method touching them would throw
     * UninitializedPropertyAccessException there.
     */
    private lateinit var shutterViewController: ShutterViewController
    private lateinit var uiEventEmitter: EventEmitter
    private lateinit var posterImageView: ImageView
    private lateinit var adViewGroup: ViewGroup
    private lateinit var contentFrame: AspectRatioFrameLayout
    private var vrSurfaceView: VrSurfaceView? = null
    /**
     * When true, neither playback progress nor ad start hides the poster.
     */
    private var keepPosterPersistent = false
    private var player: BitmovinPlayer? = null
    private var fullscreenHandler: FullscreenHandler? = null
    private var pictureInPictureHandler: PictureInPictureHandler? = null
    private var touchOrientationProvider: TouchOrientationProvider? = null
    /**
     * Holds the visibility the UI should return to after picture-in-picture; setUiVisible records
     * it even while in PiP, where the overlay itself is left hidden.
     */
    private var uiVisibleBeforePip = false
    /**
     * The single in-flight poster load; it is cancelled before a new load, when the poster is
     * hidden and on destroy, so a late result cannot overwrite newer poster state.
     */
    private var posterJob: Job? = null
    private val scope: CoroutineScope = CoroutineScopeFactory.create(ScopeContext())

    /**
     * Listeners are stored as fields so that removeEventListener receives the same instances that
     * were added; each forwards to a companion function with this view as an explicit argument.
     */
    private val vrSurfaceListener = VrSurfaceListener { applyVrSurface(this, it) }

    private val videoSizeListener = OnVideoSizeChangedListener { onVideoSizeChanged(this, it) }

    private val sourceLoadListener = OnSourceLoadListener { onSourceLoad(this, it) }

    private val timeChangedListener = OnTimeChangedListener { onTimeChanged(this, it) }

    private val adStartedListener = OnAdStartedListener { onAdStarted(this, it) }

    private val configurationUpdatedListener =
            OnConfigurationUpdatedListener { onConfigurationUpdated(this, it) }

    /**
     * Constructs a new instance of the Bitmovin Player UI with a player that uses a default
     * [PlayerConfiguration].
     *
     * @param context application context instance
     */
    constructor(context: Context) : this(context, PlayerConfiguration())

    /**
     * Constructs a new instance of the Bitmovin Player UI with the given player
     *
     * @param context application context instance
     * @param player Bitmovin Player instance
     */
    constructor(context: Context, player: BitmovinPlayer?) : super(context) {
        // The layout editor gets only the bare FrameLayout, with no inflation and no player.
        if (isInEditMode) return
        initViews()
        // initViews must run first because setPlayer writes to shutterViewController and
        // adViewGroup.
        setPlayer(player)
    }

    /**
     * Constructs a new instance of the Bitmovin Player UI with the given player
     *
     * @param context application context instance
     * @param config Bitmovin Player configuration to instantiate a player
     */
    constructor(context: Context, config: PlayerConfiguration = PlayerConfiguration()) :
            this(context, BitmovinPlayer(context, config))

    /**
     * XML inflation path; defStyle 0 means no default style attribute.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int = 0) :
            super(context, attrs, defStyle) {
        if (isInEditMode) return
        initViews()
        // A player is only created when the XML attributes configure one
        if (AttributesChecker.hasPlayerAttributes(context, attrs, defStyle)) {
            // Attributes are written into a fresh default configuration, so any option not set in
            // XML keeps its default.
            val configuration = PlayerConfiguration()
            AttributesChecker.applyAttributes(context, attrs, defStyle, configuration)
            setPlayer(BitmovinPlayer(context, configuration))
        }
    }

    private fun initViews() {
        setBackgroundColor(Color.BLACK)
        // Inflates with this view as parent, so the layout's children are attached directly to it.
        LayoutInflater.from(context).inflate(R.layout.view_bitmovin_player, this)
        // Player is still null here for every constructor path; setPlayer assigns the controller's
        // player afterwards.
        shutterViewController = ShutterViewController(player, findViewById(R.id.bmp_shutter))
        // The poster starts visible and stays so until a source without a poster, a null bitmap,
        // playback or an ad hides it.
        posterImageView = findViewById<ImageView>(R.id.poster_image).apply {
            scaleType = ImageView.ScaleType.FIT_CENTER
            visibility = View.VISIBLE
        }
        contentFrame = findViewById(R.id.bmp_content_frame)
        adViewGroup = findViewById<ViewGroup>(R.id.ad_container).apply {
            setBackgroundColor(Color.TRANSPARENT)
        }
        // Events emitted through this dispatcher are posted to the main thread's Handler.
        uiEventEmitter = EventDispatcher(Handler(Looper.getMainLooper()))
    }

    override fun isFullscreen(): Boolean = fullscreenHandler?.isFullScreen() ?: false

    override fun isUiVisible(): Boolean = playerUi?.isUiVisible ?: false

    override fun setUiVisible(visible: Boolean) {
        uiVisibleBeforePip = visible
        if (!isPictureInPicture()) {
            playerUi?.setUiVisible(visible)
        }
    }

    /**
     * Any resize mode other than zoom or fill, including the fixed-width and fixed-height modes,
     * is reported as Fit.
     */
    override fun getScalingMode(): ScalingMode = when (contentFrame.resizeMode) {
        AspectRatioFrameLayout.RESIZE_MODE_ZOOM -> ScalingMode.Zoom
        AspectRatioFrameLayout.RESIZE_MODE_FILL -> ScalingMode.Stretch
        else -> ScalingMode.Fit
    }

    /**
     * The previous mode is read before the change, and the event is emitted even when the new mode
     * equals the old one.
     */
    override fun setScalingMode(scalingMode: ScalingMode) {
        val previousScalingMode = getScalingMode()
        contentFrame.resizeMode = scalingMode.toResizeMode()
        uiEventEmitter.emit(ScalingModeChangedEvent(previousScalingMode, scalingMode))
    }

    override fun isPictureInPicture(): Boolean =
            pictureInPictureHandler?.isPictureInPicture() ?: false

    override fun isPictureInPictureAvailable(): Boolean =
            pictureInPictureHandler?.isPictureInPictureAvailable() ?: false

    /**
     * The VR surface is only touched when the configuration carries a source item; with no player
     * every value is null, which disables the UI and sets Fit scaling.
     */
    private fun applyConfiguration() {
        val config = player?.config
        if (config?.sourceItem != null) {
            updateVrConfiguration()
        }
        applyStyleConfiguration(config?.styleConfiguration)
        updateScalingMode()
    }

    /**
     * Creates the VR surface once and inserts it at index 0, so it is drawn beneath the other
     * children of the content frame; later calls only rebind the surface listener.
     */
    private fun ensureVrSurfaceView() {
        if (vrSurfaceView == null) {
            val params = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            )
            vrSurfaceView = VrSurfaceView(context, player).apply {
                layoutParams = params
                contentFrame.addView(this, 0)
            }
        }
        // Without a player there is nowhere to route the surface, so the listener is cleared.
        if (player == null) {
            vrSurfaceView?.setBitmovinSurfaceListener(null)
            return
        }
        vrSurfaceView?.setBitmovinSurfaceListener(vrSurfaceListener)
    }

    /**
     * A new PlayerUi receives the whole view; an existing one is only rebound to the current
     * player.
     */
    private fun ensurePlayerUi() {
        val currentUi = playerUi
        if (currentUi == null) {
            playerUi = PlayerUi(this)
        } else {
            currentUi.setPlayer(player)
        }
    }

    /**
     * Uses safe calls on the nullable receiver so the method is a no-op when no player is
     * attached.
     */
    private fun removePlayerListeners() {
        with(player) {
            this?.removeEventListener(videoSizeListener)
            this?.removeEventListener(sourceLoadListener)
            this?.removeEventListener(timeChangedListener)
            this?.removeEventListener(adStartedListener)
            this?.removeEventListener(configurationUpdatedListener)
        }
    }

    private fun hidePoster() {
        posterJob?.cancel()
        posterImageView.visibility = View.INVISIBLE
    }

    /**
     * A missing configuration or scaling mode resolves to Fit through the else branch of
     * toResizeMode.
     */
    private fun updateScalingMode() {
        contentFrame.resizeMode = player?.config?.styleConfiguration?.scalingMode.toResizeMode()
    }

    /**
     * Rebinds an existing VR surface to the current player, or creates one when absent;
     * setPlayer(null) therefore also creates the surface, with its listener cleared.
     */
    private fun updateVrConfiguration() {
        vrSurfaceView?.let {
            it.setBitmovinSurfaceListener(if (player == null) null else vrSurfaceListener)
            it.setPlayerApi(player)
        } ?: run {
            ensureVrSurfaceView()
        }
    }

    override fun addEventListener(listener: EventListener<*>) {
        uiEventEmitter.addListener(listener)
    }

    /**
     * Does nothing, and emits nothing, while no fullscreen handler is set.
     */
    override fun enterFullscreen() {
        fullscreenHandler?.let {
            it.onFullscreenRequested()
            uiEventEmitter.emit(FullscreenEnterEvent())
        }
    }

    /**
     * The enter event is emitted before the handler is asked to enter, while exitPictureInPicture
     * calls the handler first and emits afterwards.
     */
    override fun enterPictureInPicture() {
        if (isPictureInPictureAvailable() && isPictureInPicture().not()) {
            uiEventEmitter.emit(PictureInPictureEnterEvent())
            pictureInPictureHandler?.enterPictureInPicture()
        }
    }

    override fun exitFullscreen() {
        fullscreenHandler?.let {
            it.onFullscreenExitRequested()
            uiEventEmitter.emit(FullscreenExitEvent())
        }
    }

    override fun exitPictureInPicture() {
        if (isPictureInPictureAvailable() && isPictureInPicture()) {
            pictureInPictureHandler?.exitPictureInPicture()
            uiEventEmitter.emit(PictureInPictureExitEvent())
        }
    }

    /**
     * The view owns the attached player and destroys it here; the emitter and its listeners are
     * kept.
     */
    fun onDestroy() {
        fullscreenHandler?.onDestroy()
        fullscreenHandler = null
        playerUi?.destroy()
        playerUi = null
        adViewGroup.removeAllViews()
        player?.destroy()
        player = null
        posterJob?.cancel()
        vrSurfaceView?.destroy()
        vrSurfaceView = null
    }

    /**
     * Without a UI nothing is intercepted; otherwise touches go to the VR orientation provider
     * when it handles them.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        val currentUi = playerUi ?: return false

        // Touches starting in the UI's top or bottom area are left to the UI
        if (ev.action == MotionEvent.ACTION_DOWN) {
            // For example, with a head end of 100 and a bottom start of 900, a down at y = 50 or y
            // = 950 is left to the UI controls.
            if (ev.y < currentUi.uiHeadEndPosition || ev.y > currentUi.uiBottomStartPosition) {
                return false
            }
        }

        // Once the orientation provider handles a gesture, the view keeps intercepting it and
        // releases on ACTION_UP.
        return if (touchOrientationProvider?.handleTouchEvent(ev) == true)
            ev.action != MotionEvent.ACTION_UP else super.onInterceptTouchEvent(ev)
    }

    fun onPause() {
        fullscreenHandler?.onPause()
        player?.onPause()
        vrSurfaceView?.pause()
    }

    /**
     * Entering PiP stores the current UI visibility and hides the overlay; leaving restores the
     * stored value, or any value setUiVisible recorded meanwhile.
     */
    fun onPictureInPictureModeChanged(
            isInPictureInPictureMode: Boolean,
            newConfig: Configuration?
    ) {
        if (isInPictureInPictureMode) {
            uiVisibleBeforePip = isUiVisible()
            playerUi?.setUiVisible(false)
        } else {
            playerUi?.setUiVisible(uiVisibleBeforePip)
        }
    }

    fun onResume() {
        fullscreenHandler?.onResume()
        player?.onResume()
        vrSurfaceView?.resume()
    }

    fun onStart() {
        player?.onStart()
        vrSurfaceView?.start()
    }

    fun onStop() {
        player?.onStop()
        vrSurfaceView?.stop()
    }

    /**
     * Falls back to the FrameLayout handling only when no orientation provider exists.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean = touchOrientationProvider?.handleTouchEvent(event) ?: super.onTouchEvent(event)

    override fun removeEventListener(listener: EventListener<*>) {
        uiEventEmitter.removeListener(listener)
    }

    override fun setCustomMessageHandler(customMessageHandler: CustomMessageHandler?) {
        playerUi?.setCustomMessageHandler(customMessageHandler)
    }

    /**
     * Emits only on transitions between having no handler and having one; swapping one handler for
     * another emits nothing.
     */
    fun setFullscreenHandler(fullscreenHandler: FullscreenHandler?) {
        val wasFullscreenEnabled = this.fullscreenHandler != null
        this.fullscreenHandler = fullscreenHandler
        if (wasFullscreenEnabled.not() && fullscreenHandler != null) {
            uiEventEmitter.emit(FullscreenEnabledEvent())
        } else if (wasFullscreenEnabled && fullscreenHandler == null) {
            uiEventEmitter.emit(FullscreenDisabledEvent())
        }
    }

    /**
     * Compares availability before and after the swap and emits only when it differs; a null
     * handler counts as unavailable.
     */
    fun setPictureInPictureHandler(pipHandler: PictureInPictureHandler?) {
        val wasPictureInPictureAvailable = this.pictureInPictureHandler?.isPictureInPictureAvailable() ?: false
        this.pictureInPictureHandler = pipHandler
        val isPictureInPictureAvailable = pipHandler?.isPictureInPictureAvailable() ?: false
        if (wasPictureInPictureAvailable != isPictureInPictureAvailable) {
            uiEventEmitter.emit(PictureInPictureAvailabilityChangedEvent(isPictureInPictureAvailable))
        }
    }

    override fun getPlayer(): BitmovinPlayer? = player

    /**
     * The old player is detached first, so it stops firing into this view and stops rendering into
     * its surface before the new one is bound.
     */
    override fun setPlayer(bitmovinPlayer: BitmovinPlayer?) {
        this.player?.let {
            removePlayerListeners()
            it.setAdViewGroup(null)
            it.setSurface(null)
        }
        shutterViewController.player = bitmovinPlayer
        this.player = bitmovinPlayer
        // With no player, UI removal is posted and the VR surface is rebound to null.
        if (bitmovinPlayer == null) {
            postUiEnabled(false)
            updateVrConfiguration()
        } else {
            addPlayerListeners()
            this.player?.setAdViewGroup(adViewGroup)
            applyConfiguration()
        }
    }

    /**
     * A null url only updates the persistence flag and leaves the current poster as it is.
     */
    override fun setPosterImage(url: String?, keepPersistent: Boolean) {
        keepPosterPersistent = keepPersistent
        url?.let {
            loadPosterImage(it)
        }
    }

    private fun applyStyleConfiguration(styleConfiguration: StyleConfiguration?) {
        postUiEnabled(styleConfiguration != null && styleConfiguration.isUiEnabled)
    }

    /**
     * The UI is created or destroyed through the view's handler instead of directly on the calling
     * thread.
     */
    private fun postUiEnabled(enabled: Boolean) {
        HandlerUtils.runOn(handler) {
            if (enabled) {
                ensurePlayerUi()
            } else {
                playerUi?.destroy()
                playerUi = null
            }
        }
    }

    private fun addPlayerListeners() {
        player?.apply {
            addEventListener(videoSizeListener)
            addEventListener(sourceLoadListener)
            addEventListener(timeChangedListener)
            addEventListener(adStartedListener)
            addEventListener(configurationUpdatedListener)
        }
    }

    /**
     * The poster view serves as receiver, so resources, visibility and setImageBitmap all refer to
     * it.
     */
    private fun loadPosterImage(imageSource: String) {
        with(posterImageView) {
            posterJob?.cancel()
            posterJob = scope.launch {
                resources.assets.let {
                    val posterBitmap = PosterBitmapLoader.load(it, imageSource)
                    // A load whose job was cancelled meanwhile leaves the view untouched.
                    if (isActive) {
                        // A null bitmap hides the view and clears its image; a loaded one is set
                        // before the view is shown.
                        if (posterBitmap == null) {
                            visibility = View.INVISIBLE
                        }
                        setImageBitmap(posterBitmap)
                        if (posterBitmap != null) {
                            visibility = View.VISIBLE
                        }
                    }
                }
            }
        }
    }

    /**
     * Null and any unmatched mode fall back to Fit.
     */
    private fun ScalingMode?.toResizeMode(): Int = when (this) {
        ScalingMode.Fit -> AspectRatioFrameLayout.RESIZE_MODE_FIT
        ScalingMode.Zoom -> AspectRatioFrameLayout.RESIZE_MODE_ZOOM
        ScalingMode.Stretch -> AspectRatioFrameLayout.RESIZE_MODE_FILL
        else -> AspectRatioFrameLayout.RESIZE_MODE_FIT
    }

    companion object {
        /**
         * Runs when the VR surface supplies or loses a surface; the surface and the VR renderer go
         * to the player only when one is attached.
         */
        private fun applyVrSurface(view: BitmovinPlayerView, surface: Surface?) {
            if (view.player != null) {
                view.player?.setSurface(surface)
                view.player?.vr?.setVrRenderer(view.vrSurfaceView?.vrController)
            }

            // A touch orientation provider exists only while the VR surface has a controller;
            // otherwise null is stored and passed on, which disables touch-driven orientation.
            val touchOrientationProvider =
                    view.vrSurfaceView?.vrController?.run {
                        TouchOrientationProvider().apply { enable() }
                    }
            view.touchOrientationProvider = touchOrientationProvider
            view.player?.setTouchOrientationProvider(touchOrientationProvider)
        }

        /**
         * The content frame resizes itself to the reported aspect ratio.
         */
        private fun onVideoSizeChanged(view: BitmovinPlayerView, event: VideoSizeChangedEvent) {
            view.contentFrame.setAspectRatio(event.aspectRatio)
        }

        /**
         * Reads the poster from the player's current configuration, not from the event; a source
         * without a poster hides the image.
         */
        private fun onSourceLoad(view: BitmovinPlayerView, event: SourceLoadEvent) {
            val sourceItem = view.player?.config?.sourceItem
            val posterSource = sourceItem?.posterSource
            if (sourceItem == null || posterSource == null) {
                view.posterImageView.visibility = View.INVISIBLE
            } else {
                view.setPosterImage(posterSource.url, sourceItem.isPosterPersistent)
            }
        }

        /**
         * The poster stays during ads and until reported time exceeds 0, and it stays permanently
         * when marked persistent.
         */
        private fun hidePosterOnPlayback(view: BitmovinPlayerView, event: TimeChangedEvent) {
            if (view.keepPosterPersistent) {
                return
            }
            val isAd = view.player?.isAd
            if (isAd == true) {
                return
            }
            if (event.time > 0) {
                view.hidePoster()
            }
        }

        /**
         * Time events may arrive off the view's thread, so the poster check is posted to the
         * view's handler.
         */
        private fun onTimeChanged(view: BitmovinPlayerView, event: TimeChangedEvent) {
            HandlerUtils.runOn(view.handler) {
                hidePosterOnPlayback(view, event)
            }
        }

        /**
         * An ad start hides the poster at once unless it is persistent.
         */
        private fun onAdStarted(view: BitmovinPlayerView, event: AdStartedEvent) {
            if (view.keepPosterPersistent) {
                return
            }
            view.hidePoster()
        }

        /**
         * Reacts by configuration type: player and style updates re-evaluate UI enablement, style
         * also reapplies scaling, and source or VR updates feed the VR check below.
         */
        private fun onConfigurationUpdated(
            view: BitmovinPlayerView,
            event: ConfigurationUpdatedEvent
        ) {

            var sourceItem: SourceItem? = null
            var vrConfiguration: VRConfiguration? = null

            when (val config = event.configuration) {
                is PlayerConfiguration -> {
                    sourceItem = config.sourceItem
                    // A player configuration without a style configuration leaves the UI state
                    // unchanged.
                    config.styleConfiguration?.let(view::applyStyleConfiguration)
                }
                is StyleConfiguration -> {
                    view.applyStyleConfiguration(config)
                    view.updateScalingMode()
                }
                is SourceConfiguration -> {
                    sourceItem = config.firstSourceItem
                }
                is VRConfiguration -> {
                    vrConfiguration = config
                }
            }

            // Elvis binds tighter than !=, so this reads as (vrConfiguration ?: source VR config)
            // != null || sourceItem != null; a style-only update leaves both null and skips the VR
            // rebinding.
            if (vrConfiguration
                            ?: sourceItem?.vrConfiguration != null || sourceItem != null) {
                view.updateVrConfiguration()
            }
        }
    }
}
