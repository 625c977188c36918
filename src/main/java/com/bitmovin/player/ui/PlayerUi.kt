/*
 * Hosts a web-based player UI in a WebView overlaid on the player view, and forwards player events
 * into that page as JavaScript calls. The constructor creates the WebView, builds the listener
 * lists, attaches the view listeners and then hands the view's player to setPlayer. setPlayer
 * moves the player listeners to the new player and loads the HTML page. Every event then passes
 * through emitEventToGui, which queues it until the page reports readiness via uiReady and
 * afterwards sends it as fireEvent(...). The uiReady flag, the event queue and the stored CSS/JS
 * URLs are shared by all of these paths, and destroy detaches and clears them.
 */
package com.bitmovin.player.ui

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Build
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import com.bitmovin.player.BitmovinPlayer
import com.bitmovin.player.BitmovinPlayerView
import com.bitmovin.player.api.event.data.AdBreakFinishedEvent
import com.bitmovin.player.api.event.data.AdBreakStartedEvent
import com.bitmovin.player.api.event.data.BitmovinPlayerEvent
import com.bitmovin.player.api.event.data.CastStartedEvent
import com.bitmovin.player.api.event.data.CastStoppedEvent
import com.bitmovin.player.api.event.data.CastWaitingForDeviceEvent
import com.bitmovin.player.api.event.data.ConfigurationUpdatedEvent
import com.bitmovin.player.api.event.data.ReadyEvent
import com.bitmovin.player.api.event.listener.EventListener
import com.bitmovin.player.api.event.listener.OnAdBreakFinishedListener
import com.bitmovin.player.api.event.listener.OnAdBreakStartedListener
import com.bitmovin.player.api.event.listener.OnCastStartedListener
import com.bitmovin.player.api.event.listener.OnCastStoppedListener
import com.bitmovin.player.api.event.listener.OnCastWaitingForDeviceListener
import com.bitmovin.player.api.event.listener.OnConfigurationUpdatedListener
import com.bitmovin.player.config.PlayerConfiguration
import com.bitmovin.player.config.StyleConfiguration
import com.bitmovin.player.json.JsonConverter
import com.bitmovin.player.util.AndroidVersion
import com.bitmovin.player.util.DispatcherProvider
import com.bitmovin.player.util.DispatcherProviders
import com.bitmovin.player.util.ScopeContext
import com.bitmovin.player.util.conversion.ConversionUtils
import com.google.android.gms.cast.framework.CastContext
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.util.ArrayList
import java.util.Collections
import java.util.UUID
import kotlin.reflect.KClass
import android.webkit.URLUtil
import com.bitmovin.player.api.event.listener.OnAdClickedListener
import com.bitmovin.player.api.event.listener.OnAdErrorListener
import com.bitmovin.player.api.event.listener.OnAdFinishedListener
import com.bitmovin.player.api.event.listener.OnAdScheduledListener
import com.bitmovin.player.api.event.listener.OnAdSkippedListener
import com.bitmovin.player.api.event.listener.OnAdStartedListener
import com.bitmovin.player.api.event.listener.OnAudioAddedListener
import com.bitmovin.player.api.event.listener.OnAudioChangedListener
import com.bitmovin.player.api.event.listener.OnAudioDownloadQualityChangedListener
import com.bitmovin.player.api.event.listener.OnAudioPlaybackQualityChangedListener
import com.bitmovin.player.api.event.listener.OnAudioQualityChangedListener
import com.bitmovin.player.api.event.listener.OnAudioRemovedListener
import com.bitmovin.player.api.event.listener.OnCastAvailableListener
import com.bitmovin.player.api.event.listener.OnCastPausedListener
import com.bitmovin.player.api.event.listener.OnCastPlaybackFinishedListener
import com.bitmovin.player.api.event.listener.OnCastPlayingListener
import com.bitmovin.player.api.event.listener.OnCastStartListener
import com.bitmovin.player.api.event.listener.OnCastTimeUpdatedListener
import com.bitmovin.player.api.event.listener.OnCueEnterListener
import com.bitmovin.player.api.event.listener.OnCueExitListener
import com.bitmovin.player.api.event.listener.OnDvrWindowExceededListener
import com.bitmovin.player.api.event.listener.OnErrorListener
import com.bitmovin.player.api.event.listener.OnFullscreenEnterListener
import com.bitmovin.player.api.event.listener.OnFullscreenExitListener
import com.bitmovin.player.api.event.listener.OnMutedListener
import com.bitmovin.player.api.event.listener.OnPausedListener
import com.bitmovin.player.api.event.listener.OnPictureInPictureAvailabilityChangedListener
import com.bitmovin.player.api.event.listener.OnPlayListener
import com.bitmovin.player.api.event.listener.OnPlaybackFinishedListener
import com.bitmovin.player.api.event.listener.OnPlayingListener
import com.bitmovin.player.api.event.listener.OnReadyListener
import com.bitmovin.player.api.event.listener.OnSeekListener
import com.bitmovin.player.api.event.listener.OnSeekedListener
import com.bitmovin.player.api.event.listener.OnSourceLoadListener
import com.bitmovin.player.api.event.listener.OnSourceLoadedListener
import com.bitmovin.player.api.event.listener.OnSourceUnloadedListener
import com.bitmovin.player.api.event.listener.OnStallEndedListener
import com.bitmovin.player.api.event.listener.OnStallStartedListener
import com.bitmovin.player.api.event.listener.OnSubtitleAddedListener
import com.bitmovin.player.api.event.listener.OnSubtitleChangedListener
import com.bitmovin.player.api.event.listener.OnSubtitleRemovedListener
import com.bitmovin.player.api.event.listener.OnTimeChangedListener
import com.bitmovin.player.api.event.listener.OnTimeShiftListener
import com.bitmovin.player.api.event.listener.OnTimeShiftedListener
import com.bitmovin.player.api.event.listener.OnUnmutedListener
import com.bitmovin.player.api.event.listener.OnVRStereoChangedListener
import com.bitmovin.player.api.event.listener.OnVRViewingDirectionChangeListener
import com.bitmovin.player.api.event.listener.OnVRViewingDirectionChangedListener
import com.bitmovin.player.api.event.listener.OnVideoDownloadQualityChangedListener
import com.bitmovin.player.api.event.listener.OnVideoPlaybackQualityChangedListener
import com.bitmovin.player.api.event.listener.OnVideoQualityChangedListener
import com.bitmovin.player.ui.event.listener.OnFullscreenDisabledListener
import com.bitmovin.player.ui.event.listener.OnFullscreenEnabledListener
import org.slf4j.Logger

/**
 * Renderer and event carrier for the web-based player UI.
 *
 * Responsibilities:
 * - WebView creation/ lifecycle
 * - bridge setup (JS and custom message handler)
 * - attach/detach of player event listeners + listener-backed event queue
 * - UI-specific commands and responses over JS bridge
 */
internal class PlayerUi(private val playerView: BitmovinPlayerView) : PlayerUIListener {
    /**
     * Current player; listener attachment and the JS bridge are built against this instance, and
     * null means no player listeners are attached.
     */
    private var player: BitmovinPlayer? = null
    /**
     * The bridge registered under the name "Android"; it is kept so that it can be disposed when
     * it is replaced or when the UI is destroyed.
     */
    private var javaScriptInterface: PlayerUIJavaScriptInterface? = null

    /**
     * True only between the page's uiReady callback and the next page or script load; while it is
     * false, events are queued instead of sent.
     */
    private var uiReady = false
    /**
     * Holds the latest style configuration that arrived before the page was ready, and is applied
     * and cleared in uiReady.
     */
    private var pendingStyleConfig: StyleConfiguration? = null

    /**
     * Pixel extents reported by the page through setUiSizes, used by the two position getters
     * below.
     */
    private var uiHeadEnd = 0.0
    private var uiBottomStart = 0.0

    private val webViewFactory: DispatcherProvider = DispatcherProviders.get()
    /**
     * Stays null if the factory could not create a WebView, in which case every WebView-dependent
     * method does nothing.
     */
    private var webView: WebView? = null

    /**
     * Listeners registered on the player: proxy listeners for playerEventListenerClasses plus the
     * cast, configuration and ad-break listeners with custom handling.
     */
    private val uiListeners: MutableList<EventListener<*>> = ArrayList()
    /**
     * Listeners registered on the player view rather than on the player, built from
     * fullscreenListenerClasses.
     */
    private val playerViewListeners: MutableList<EventListener<*>> = ArrayList()
    /**
     * A FIFO of events waiting for the page; the synchronized wrapper guards each single add or
     * remove call.
     */
    private val eventQueue: MutableList<BitmovinPlayerEvent> =
        Collections.synchronizedList(arrayListOf())

    /**
     * Last accepted UI script and stylesheet URLs; only values that pass isValidUrl replace them,
     * and they are URL-encoded into the page query in loadPlayerUi.
     */
    private var uiJsUrl = ""
    private var uiCssUrl = ""
    private var supplementalUiCssUrl = ""

    /**
     * The order matters: the listener lists must exist before setPlayer, because setPlayer
     * attaches uiListeners to the player.
     */
    init {
        val context = playerView.context!!

        webView = webViewFactory.createWebView(context)?.apply {
            background = null
            setBackgroundColor(Color.TRANSPARENT)
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
            )

            // The WebView fills the player view as a transparent overlay, so the video beneath
            // stays visible.
            playerView.addView(this)

            with(settings) {
                @SuppressLint("SetJavaScriptEnabled")
                javaScriptEnabled = true
                domStorageEnabled = true
            }
        }

        registerUiListeners()
        attachViewListeners()
        setPlayer(playerView.getPlayer())
    }

    /**
     * Returns null when no player is set; loadPlayerUi then passes null, which removes and
     * disposes the existing "Android" bridge.
     */
    private fun createJavaScriptInterface(): PlayerUIJavaScriptInterface? {
        val player = player ?: return null

        return PlayerUIJavaScriptInterface(
            player,
            playerView,
            this,
            player,
            ScopeContext(),
        )
    }

    /**
     * Each call registers every entry of uiListeners, so it must be paired with
     * detachPlayerListeners before the player changes.
     */
    private fun attachPlayerListeners() {
        val player = player ?: return
        uiListeners.forEach { player.addEventListener(it) }
    }

    /**
     * Clearing first keeps repeated calls from registering duplicate listeners.
     */
    private fun registerUiListeners() {
        uiListeners.clear()
        createProxyListeners(uiListeners, playerEventListenerClasses)

        // These event types get explicit lambdas instead of proxies because they need fallbacks,
        // extra events or visibility changes before forwarding.
        uiListeners.add(OnCastStartedListener { onCastStarted(this, it) })
        uiListeners.add(OnCastStoppedListener { onCastStopped(this, it) })
        uiListeners.add(OnCastWaitingForDeviceListener { onCastWaitingForDevice(this, it) })
        uiListeners.add(OnConfigurationUpdatedListener { onConfigurationUpdated(this, it) })
        uiListeners.add(OnAdBreakStartedListener { onAdBreakStarted(this, it) })
        uiListeners.add(OnAdBreakFinishedListener { onAdBreakFinished(this, it) })

        playerViewListeners.clear()
        createProxyListeners(playerViewListeners, fullscreenListenerClasses)
    }

    /**
     * View listeners are attached once in init and stay attached until destroy, regardless of
     * player changes.
     */
    private fun attachViewListeners() {
        playerViewListeners.forEach { playerView.addEventListener(it) }
    }

    /**
     * Rebuilds the UI page: it refreshes the stored URLs from the player's style configuration,
     * swaps the "Android" bridge, and loads the bundled HTML with the URLs as query parameters.
     */
    private fun loadPlayerUi() {
        // Invalid or missing URLs leave the previously stored value in place.
        player?.config?.styleConfiguration?.let { config ->
            config.playerUiCss.takeIf { it.isValidUrl() }?.let { uiCssUrl = it }
            config.supplementalPlayerUiCss?.takeIf { it.isValidUrl() }?.let { supplementalUiCssUrl = it }
            config.playerUiJs.takeIf { it.isValidUrl() }?.let { uiJsUrl = it }
        }

        webView?.let { targetWebView ->
            // The new page is not ready until it says so; events wait in the queue until then.
            uiReady = false
            val playerUiUrl = "file:///android_asset/player-ui.html" +
                "?uicss=${ConversionUtils.encodeUrl(uiCssUrl)}" +
                "&uijs=${ConversionUtils.encodeUrl(uiJsUrl)}" +
                "&supplementaluicss=${ConversionUtils.encodeUrl(supplementalUiCssUrl)}"

            // On API 17 and older, the WebView is switched to software rendering.
            if (AndroidVersion.sdkInt() <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                targetWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            }

            setJavaScriptInterface(targetWebView, createJavaScriptInterface(), "Android")

            // The load is posted to the WebView's own handler, which puts it on the thread that
            // owns the view.
            ConversionUtils.runOnHandler(targetWebView.handler) {
                targetWebView.loadUrl(playerUiUrl)
            }
        }
    }

    /**
     * Uses the current player, so it must run before this.player is reassigned.
     */
    private fun detachPlayerListeners() {
        val player = player ?: return
        uiListeners.forEach { player.removeEventListener(it) }
    }

    private fun detachViewListeners() {
        playerViewListeners.forEach { playerView.removeEventListener(it) }
    }

    /**
     * Player and view listeners are detached first, so no further events can reach emitEventToGui
     * once the WebView is gone.
     */
    fun destroy() {
        detachPlayerListeners()
        detachViewListeners()

        // Reset so that any later emit is queued rather than sent to a destroyed view.
        uiReady = false
        webView?.let {
            playerView.removeView(it)
            it.destroy()
            webView = null
        }

        // Disposes the bridge that setJavaScriptInterface stored for the "Android" name.
        javaScriptInterface?.dispose()
        javaScriptInterface = null

        // The stored URLs are cleared here.
        uiJsUrl = ""
        uiCssUrl = ""
        supplementalUiCssUrl = ""
    }

    /**
     * The y coordinate where the page's bottom UI begins, measured from the WebView's bottom edge;
     * with top 0, height 1080 and uiBottomStart 120 it gives 960.
     */
    val uiBottomStartPosition: Double
        get() = webView?.let { it.top + it.height - uiBottomStart } ?: 0.0
    /**
     * The y coordinate where the page's top UI ends, offset by the WebView's top edge.
     */
    val uiHeadEndPosition: Double
        get() = webView?.let { it.top + uiHeadEnd } ?: 0.0
    /**
     * Reports false both when the view is missing and when it is INVISIBLE (during ad breaks) or
     * GONE.
     */
    val isUiVisible: Boolean
        get() = webView?.let { it.visibility == View.VISIBLE } ?: false

    /**
     * Asks the page to report its sizes; the answer is expected to arrive through setUiSizes.
     */
    fun requestUiSizes() {
        callJs("requestUiSizes();")
    }

    /**
     * A null handler, or a handler without a JS interface, only removes the
     * "BMPCustomMessageHandler" bridge and does not hand over the WebView.
     */
    fun setCustomMessageHandler(customMessageHandler: CustomMessageHandler?) {
        webView?.let { targetWebView ->
            setJavaScriptInterface(targetWebView, customMessageHandler?.javascriptInterface, "BMPCustomMessageHandler")
            if (customMessageHandler?.javascriptInterface == null) {
                return
            }
            customMessageHandler?.setWebView(targetWebView)
        }
    }

    /**
     * Passing the same instance is a no-op, so it neither re-attaches listeners nor reloads the
     * page.
     */
    fun setPlayer(player: BitmovinPlayer?) {
        if (this.player == player) {
            return
        }
        // Detaching uses the old player, so it has to happen before the field is overwritten.
        detachPlayerListeners()
        this.player = player

        player?.let {
            attachPlayerListeners()

            // If the new player is already casting, the page is told so through a synthetic
            // CastStartedEvent, because the real event has already fired.
            if (it.isCasting) {
                val device = CastContext.getSharedInstance(playerView.context)
                    .sessionManager.currentCastSession?.castDevice

                // This is the same fallback name that onCastStarted uses when no device name is
                // known.
                val friendlyName = device?.friendlyName ?: "remote device"
                emitEventToGui(CastStartedEvent(friendlyName))
            }
        }
        // Runs even for a null player, reloading the page with no player bridge.
        loadPlayerUi()
    }

    /**
     * Invoked from the page side; the values are stored only and are read lazily by the position
     * getters.
     */
    override fun setUiSizes(head: Double, bottom: Double) {
        this.uiHeadEnd = head
        this.uiBottomStart = bottom
    }

    /**
     * Visibility is changed on the WebView's handler, which puts the change on the thread that
     * owns the view.
     */
    fun setUiVisible(isVisible: Boolean) {
        webView?.let { targetWebView ->
            ConversionUtils.runOnHandler(targetWebView.handler) {
                setWebViewVisible(targetWebView, isVisible)
            }
        }
    }

    /**
     * The steps run in this order so that a deferred style change is applied before the queued
     * events are replayed. If applyStyleConfiguration loads a new script, it sets uiReady back to
     * false and the queue is kept until the new script reports ready.
     */
    override fun uiReady() {
        uiReady = true
        pendingStyleConfig?.let {
            applyStyleConfiguration(it)
            pendingStyleConfig = null
        }
        flushEventQueue()
        requestUiSizes()
    }

    /**
     * For a ReadyEvent this produces fireEvent('onReady', '<encoded JSON>');. The JSON is
     * URL-encoded so that it fits inside the single-quoted JS string.
     */
    private fun sendEventToGui(event: BitmovinPlayerEvent) {
        val name = "'${event.getEventName()}', "
        val payload = "'${ConversionUtils.encodeUrl(JsonConverter.getInstance().toJson(event))}');"
        val call = "fireEvent($name$payload"
        callJs(call)
        logger.debug("emitEventToGui. calling: $call with: ${JsonConverter.getInstance().toJson(event)}")
    }

    /**
     * It compares the new style URLs against the stored ones, sends setUiCss and/or setUiJs for
     * the ones that changed, and combines both into a single callJs.
     */
    private fun applyStyleConfiguration(styleConfig: StyleConfiguration) {
        // Before the page is ready, only the last configuration is kept; earlier pending ones are
        // overwritten.
        if (!uiReady) {
            pendingStyleConfig = styleConfig
            return
        }

        val newUiCss = styleConfig.playerUiCss
        val supplementalUiCss = styleConfig.supplementalPlayerUiCss ?: ""
        val newUiJs = styleConfig.playerUiJs

        // The main CSS is only sent if it is a valid URL that differs from the current one.
        val isConfigCssValid = newUiCss.isValidUrl() && newUiCss != uiCssUrl
        // The supplemental CSS counts as changed when it is empty or valid and differs from the
        // stored value, so an empty value can clear a previously set supplemental stylesheet.
        val isSupplementalUiCssValid = when {
            supplementalUiCss.isNotEmpty() && !supplementalUiCss.isValidUrl() -> false
            supplementalUiCss == supplementalUiCssUrl -> false
            else -> true
        }
        val stringBuilder = StringBuilder()

        // When only one stylesheet changed, the other is re-sent with its stored value, because
        // setUiCss takes both.
        if (isConfigCssValid || isSupplementalUiCssValid) {
            uiCssUrl = if (isConfigCssValid) newUiCss else uiCssUrl
            supplementalUiCssUrl = if (isSupplementalUiCssValid) supplementalUiCss else supplementalUiCssUrl
            val call = "setUiCss('$uiCssUrl', '$supplementalUiCssUrl');"
            stringBuilder.append(call)
        }

        if (newUiJs.isValidUrl() && newUiJs != uiJsUrl) {
            uiJsUrl = newUiJs
            // A new script means the page has to report ready again, so events from here on are
            // queued until then.
            uiReady = false
            val call = "setUiJs('$uiJsUrl');"
            stringBuilder.append(call)
        }

        if (stringBuilder.isEmpty()) {
            return
        }

        callJs(stringBuilder.toString())
    }

    /**
     * Drains oldest first, and does nothing while the page is not ready.
     */
    private fun flushEventQueue() {
        if (uiReady) {
            while (eventQueue.size > 0) {
                val event = eventQueue.removeAt(0)
                sendEventToGui(event)
            }
        }
    }

    /**
     * Events are sent directly only when the page is ready and nothing is waiting. Otherwise they
     * are appended, so delivery order follows arrival order even while the queue is draining.
     */
    private fun emitEventToGui(event: BitmovinPlayerEvent) {
        if (uiReady && eventQueue.size <= 0) {
            sendEventToGui(event)
        } else {
            eventQueue.add(event)
        }
    }

    /**
     * It drops the call silently when there is no WebView or when the view has no handler yet.
     * Otherwise it posts the script to the view's handler.
     */
    private fun callJs(jsCall: String) {
        val targetWebView = webView ?: return
        targetWebView.handler?.let { handler ->
            ConversionUtils.runOnHandler(handler) {
                sendJsToWebView(this, jsCall)
            }
        }
    }

    /**
     * For each listener interface, it creates a dynamic proxy whose calls go to an
     * InterfaceHandler keyed by the listener's method name, derived as in
     * getEventListenerMethodName.
     */
    private fun createProxyListeners(
        list: MutableList<EventListener<*>>,
        classes: List<KClass<out EventListener<*>>>,
    ) {
        val classLoader = playerView.context.classLoader

        classes.forEach { eventListenerClass ->
            val methodName = eventListenerClass.getEventListenerMethodName()
            val listener = Proxy.newProxyInstance(
                classLoader,
                arrayOf(eventListenerClass.java),
                InterfaceHandler(methodName, this),
            ) as EventListener<*>

            list.add(listener)
        }
    }

    /**
     * The bridge registered under a name is removed first, so passing null simply unregisters it.
     */
    @SuppressLint("JavascriptInterface")
    private fun setJavaScriptInterface(view: WebView, javascriptInterface: Any?, name: String) {
        view.removeJavascriptInterface(name)

        // Only the "Android" name is tracked in javaScriptInterface; a null value also passes this
        // type check, and it disposes and clears the stored bridge.
        if (javascriptInterface is PlayerUIJavaScriptInterface? && name == "Android") {
            // The previous player UI bridge is disposed before it is replaced
            javaScriptInterface?.dispose()
            javaScriptInterface = javascriptInterface
        }

        javascriptInterface?.let { jsInterface ->
            view.addJavascriptInterface(jsInterface, name)
        }
    }

    /**
     * It forwards calls of the one listener method it was built with, taking the first argument as
     * the event. It also answers hashCode, equals and toString, and returns null for any other
     * method.
     */
    private class InterfaceHandler(private val methodName: String, private val ui: PlayerUi) : InvocationHandler {
        override fun invoke(proxy: Any, method: Method, args: Array<Any?>?): Any? {
            when (method.name) {
                methodName -> {
                    ui.emitEventToGui(args!![0] as BitmovinPlayerEvent)
                    return null
                }
                "hashCode" -> {
                    // Each call produces a new random value.
                    return UUID.randomUUID().hashCode()
                }
                "equals" -> {
                    // Equality is by identity with the proxy object.
                    return proxy === args!![0]
                }
                "toString" -> {
                    return methodName
                }
            }

            return null
        }
    }

    companion object {
        /**
         * GONE is used here, while the ad-break handlers use INVISIBLE.
         */
        private fun setWebViewVisible(webView: WebView, isVisible: Boolean) {
            webView.visibility = if (isVisible) View.VISIBLE else View.GONE
        }

        /**
         * A null device name is replaced by "remote device" while the original timestamp is kept.
         */
        private fun onCastStarted(ui: PlayerUi, event: CastStartedEvent) {
            val eventWithFallback = if (event.deviceName == null) {
                CastStartedEvent("remote device").apply { timestamp = event.timestamp }
            } else event

            ui.emitEventToGui(eventWithFallback)
            // A ReadyEvent follows each cast start and stop.
            ui.emitEventToGui(ReadyEvent())
        }

        private fun onCastStopped(ui: PlayerUi, event: CastStoppedEvent) {
            ui.emitEventToGui(event)
            ui.emitEventToGui(ReadyEvent())
        }

        /**
         * It uses the same name fallback as onCastStarted, rebuilding the event with the payload's
         * current time and the original timestamp.
         */
        private fun onCastWaitingForDevice(ui: PlayerUi, event: CastWaitingForDeviceEvent) {
            val eventWithFallback = if (event.castPayload.deviceName == null) {
                CastWaitingForDeviceEvent(
                    "remote device",
                    event.castPayload.currentTime,
                ).apply { timestamp = event.timestamp }
            } else event

            ui.emitEventToGui(eventWithFallback)
        }

        /**
         * It reads style settings from either a full PlayerConfiguration or a bare
         * StyleConfiguration. Any other type, or a PlayerConfiguration without style settings, is
         * ignored.
         */
        private fun onConfigurationUpdated(
            ui: PlayerUi,
            event: ConfigurationUpdatedEvent,
        ) {
            val styleConfig = when (val config = event.configuration) {
                is PlayerConfiguration -> config.styleConfiguration ?: return
                is StyleConfiguration -> config
                else -> return
            }

            ui.applyStyleConfiguration(styleConfig)
        }

        /**
         * The UI is hidden, but its layout space is kept while the ad break plays.
         */
        private fun onAdBreakStarted(ui: PlayerUi, event: AdBreakStartedEvent) {
            ui.webView?.visibility = View.INVISIBLE
            ui.emitEventToGui(event)
        }

        /**
         * The UI is shown again and the page is told the ad break has finished.
         */
        private fun onAdBreakFinished(ui: PlayerUi, event: AdBreakFinishedEvent) {
            ui.webView?.visibility = View.VISIBLE
            ui.emitEventToGui(event)
        }

        /**
         * It re-checks the WebView, because destroy may clear it between posting and running. It
         * uses evaluateJavascript on API 19 and newer, and a javascript: URL load on older
         * versions.
         */
        @Suppress("DEPRECATION")
        private fun sendJsToWebView(ui: PlayerUi, jsCall: String) {
            val webView = ui.webView
            if (webView == null) {
                logger.debug("sendJsToWebView. webView is null, so the js can not be send")
                return
            }
            if (AndroidVersion.sdkInt() >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript(jsCall, null)
            } else {
                webView.loadUrl("javascript:$jsCall")
            }
        }
    }
}

internal val logger: Logger by lazy { LoggerInitializer.createLoggerForTopLevelMethods() }

/**
 * Listener types attached to the player view instead of the player, each through a proxy that
 * forwards its event into the page.
 */
internal val fullscreenListenerClasses: List<KClass<out EventListener<out BitmovinPlayerEvent>>> = listOf(
    OnFullscreenEnabledListener::class,
    OnFullscreenDisabledListener::class,
    OnPictureInPictureAvailabilityChangedListener::class,
    OnFullscreenEnterListener::class,
    OnFullscreenExitListener::class
)

/**
 * Event listeners provided by the player which aren't already exposed via the fullscreen listeners.
 */
internal val playerEventListenerClasses: List<KClass<out EventListener<out BitmovinPlayerEvent>>> = listOf(
    OnPlayListener::class,
    OnPausedListener::class,
    OnStallStartedListener::class,
    OnStallEndedListener::class,
    OnPlaybackFinishedListener::class,
    OnSeekListener::class,
    OnSeekedListener::class,
    OnTimeChangedListener::class,
    OnCastStartListener::class,
    OnCastTimeUpdatedListener::class,
    OnCastAvailableListener::class,
    OnCastPausedListener::class,
    OnCastPlayingListener::class,
    OnCastPlaybackFinishedListener::class,
    OnErrorListener::class,
    OnCueEnterListener::class,
    OnCueExitListener::class,
    OnSourceLoadListener::class,
    OnSourceLoadedListener::class,
    OnSourceUnloadedListener::class,
    OnTimeShiftedListener::class,
    OnTimeShiftListener::class,
    OnDvrWindowExceededListener::class,
    OnMutedListener::class,
    OnUnmutedListener::class,
    OnSubtitleAddedListener::class,
    OnSubtitleChangedListener::class,
    OnSubtitleRemovedListener::class,
    OnAdStartedListener::class,
    OnAudioAddedListener::class,
    OnAdSkippedListener::class,
    OnAdErrorListener::class,
    OnAdFinishedListener::class,
    OnAdClickedListener::class,
    OnAdScheduledListener::class,
    OnVideoDownloadQualityChangedListener::class,
    OnVideoPlaybackQualityChangedListener::class,
    OnVideoQualityChangedListener::class,
    OnAudioQualityChangedListener::class,
    OnAudioDownloadQualityChangedListener::class,
    OnAudioPlaybackQualityChangedListener::class,
    OnAudioChangedListener::class,
    OnAudioRemovedListener::class,
    OnVRStereoChangedListener::class,
    OnVRViewingDirectionChangedListener::class,
    OnVRViewingDirectionChangeListener::class,
    OnReadyListener::class,
    OnPlayingListener::class
)

/**
 * Builds the JS event name from the class name: CastStartedEvent becomes "onCastStarted" and
 * ReadyEvent becomes "onReady". Every "Event" substring is removed, not only a trailing one.
 */
internal fun <T : BitmovinPlayerEvent> T.getEventName(): String {
    return "on" + this::class.simpleName!!.replace("Event", "")
}

/**
 * Lowercases the first letter and removes "Listener", so OnPlayListener becomes "onPlay";
 * InterfaceHandler forwards only calls whose method name equals this string.
 */
internal fun <T : KClass<out EventListener<*>>> T.getEventListenerMethodName(): String {
    return simpleName!!.replaceFirstChar { it.lowercaseChar() }.replace("Listener", "")
}

/**
 * Used to decide whether a configured CSS or JS location replaces the stored one.
 */
fun String.isValidUrl(): Boolean {
    return URLUtil.isValidUrl(this)
}
