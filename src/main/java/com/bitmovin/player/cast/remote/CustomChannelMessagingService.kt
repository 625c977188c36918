/*
 * Connects the player to a cast receiver over a custom message channel. Outgoing commands and the
 * receiver configuration are serialized to JSON as RemoteControlMessage and posted to the main
 * handler, then sent on the current session. Incoming messages arrive through a callback
 * registered with BitmovinCastManager and are decoded by result code. They are turned into events
 * on the shared EventEmitter, and listener registration is delegated to that same emitter. start()
 * must run before messages are received, and stop() undoes it in reverse order.
 */
package com.bitmovin.player.cast.remote

import android.os.Handler
import com.bitmovin.player.api.event.data.BitmovinPlayerEvent
import com.bitmovin.player.cast.BitmovinCastManager
import com.bitmovin.player.cast.PlayerState
import com.bitmovin.player.cast.data.RemoteControlCustomData
import com.bitmovin.player.cast.data.RemoteControlMessage
import com.bitmovin.player.cast.data.RemoteControlMethodCallMessageData
import com.bitmovin.player.cast.data.callback.CastEventCallback
import com.bitmovin.player.cast.data.callback.CastMethodCallback
import com.bitmovin.player.cast.data.pairs.CastResult
import com.bitmovin.player.cast.data.pairs.CastTypeRegistry
import com.bitmovin.player.config.RemoteControlConfiguration
import com.bitmovin.player.config.service.ConfigService
import com.bitmovin.player.core.PlayerComponent
import com.bitmovin.player.event.PlayerEventListener
import com.bitmovin.player.event.PlayerEventBus
import com.bitmovin.player.events.bus.EventEmitter
import com.bitmovin.player.json.JsonConverter
import com.bitmovin.player.services.cast.event.data.PlayerStateEvent
import com.bitmovin.player.util.helpers.ConversionUtils
import com.google.android.gms.cast.Cast
import com.google.android.gms.cast.framework.CastContext
import com.google.gson.JsonSyntaxException
import kotlin.reflect.KClass

/**
 * The Cast context supplies the session for sending. The handler is where sends run, the emitter
 * carries both received events and listener registrations, and the config service supplies the
 * receiver configuration.
 */
internal class CustomChannelMessagingService(
    private val castContext: CastContext,
    private val mainHandler: Handler,
    private val eventEmitter: EventEmitter,
    private val configService: ConfigService
) : PlayerComponent(), CastMessagingService, PlayerEventBus {

    /**
     * Each incoming message is parsed as a CastResult and dispatched by code: 0 is a player state,
     * 1 a forwarded event, 2 a method-call result. Malformed JSON is logged and the message
     * dropped.
     */
    private val messageCallback = Cast.MessageReceivedCallback { _, _, message ->
        val jsonResult: CastResult<*> = try {
            // The converter decides the concrete type of value; the branches below cast it
            // according to the code.
            JsonConverter.getInstance().fromJson(message, CastResult::class.java)
        } catch (e: JsonSyntaxException) {
            logger.debug("unexpected custom cast messageReceivedCallback")
            return@MessageReceivedCallback
        }

        // A code-0 message with a null value emits nothing.
        when (jsonResult.code) {
            // player state update
            0 -> jsonResult.value?.let { emitPlayerState(it as PlayerState) }
            // event forwarded from the receiver
            1 -> {
                // The cast assumes the converter built a CastEventCallback for code 1; the event
                // inside it is emitted unchanged.
                val castEventCallback = jsonResult.value as CastEventCallback<*>

                eventEmitter.emit(castEventCallback.event)
            }
            // result of a remote method call
            2 -> {
                val castMethodCallback = jsonResult.value as CastMethodCallback<*>

                val functionType = castMethodCallback.function.type
                // This is null for a method name that CastTypeRegistry does not list, and the
                // reflection step below then fails and is skipped.
                val castTypeRegistryPair = CastTypeRegistry.methodTypes[functionType]

                // The registry pairs a method type with an event class that has a one-argument
                // constructor taking returnType. Reflection builds that event from the return
                // value. Any failure, including an unregistered type whose pair is null, is
                // printed and nothing is emitted.
                val parsedEvent = try {
                    // Looks up the constructor whose only parameter is exactly the registered
                    // return type, for example Array<AudioTrack> for "getAvailableAudio".
                    val constructor = castTypeRegistryPair!!.eventClass.getConstructor(castTypeRegistryPair.returnType)
                    // The return value is passed as it is; a null or mismatched value throws here
                    // and is caught below.
                    constructor.newInstance(castMethodCallback.returnValue) as BitmovinPlayerEvent
                } catch (e: Exception) {
                    e.printStackTrace()
                    return@MessageReceivedCallback
                }
                // This is only reached when the event was built.
                eventEmitter.emit(parsedEvent)
            }
            else -> logger.debug("Could not detect messageReceivedCallback type: ${jsonResult.code}")
        }
    }

    /**
     * Nothing is sent while the config service is not running.
     */
    override fun sendReceiverConfig() {
        // Until the config service is running, no receiver configuration is sent at all.
        if (!configService.isRunning()) {
            return
        }
        // The cast configuration may be null, and then only the remote control configuration's own
        // URL counts.
        val castConfig = configService.playerConfiguration.castConfiguration
        // When the player has a remote control configuration, this is that same object. The
        // stylesheet fallback below is then written into the configuration held by the config
        // service and stays there.
        val remoteControlConfig =
            configService.playerConfiguration.remoteControlConfiguration ?: RemoteControlConfiguration()

        // The stylesheet URL set on the remote control configuration takes precedence. The cast
        // configuration's value only fills it when it is unset.
        remoteControlConfig.receiverStylesheetUrl =
            remoteControlConfig.receiverStylesheetUrl ?: castConfig?.receiverStylesheetUrl

        // The receiver uses this type string to recognise the configuration payload.
        val customData = RemoteControlCustomData("customReceiverConfig", remoteControlConfig)
        // Code 2 marks receiver configuration. Remote method calls use code 1.
        postMessage(JsonConverter.getInstance().toJson(RemoteControlMessage(2, customData)))
    }

    override fun start() {
        // The emitter is started before the callback is registered, so the first received message
        // can already be emitted. stop() undoes this in reverse order.
        super.start()
        // Starting the emitter first means events emitted from the first received message are not
        // emitted into a stopped emitter.
        eventEmitter.start()
        // The same callback instance is later passed to removeMessageReceivedCallback, so it must
        // stay this one field.
        BitmovinCastManager.getInstance().addMessageReceivedCallback(messageCallback)
    }

    /**
     * Unregistering first stops new messages before the emitter they would feed is stopped.
     */
    override fun stop() {
        BitmovinCastManager.getInstance().removeMessageReceivedCallback(messageCallback)
        eventEmitter.stop()
        super.stop()
    }

    /**
     * Reads the session fresh on each access, so it follows sessions starting and ending.
     */
    override val isConnected: Boolean
        get() = ConversionUtils.isConnected(castContext.sessionManager.currentCastSession)

    /**
     * The name and arguments travel as JSON with code 1, which marks a method call; a null method
     * name is serialized as given.
     */
    override fun sendMessage(methodName: String?, vararg arguments: Any?) {
        val methodCallMessageData = RemoteControlMethodCallMessageData(methodName, arguments)
        val jsonStr = JsonConverter.getInstance().toJson(
            RemoteControlMessage(
                1,
                methodCallMessageData
            )
        )
        // Serialization happens on the caller's thread; only the sending is moved to the main
        // handler.
        postMessage(jsonStr)
    }

    private fun postMessage(message: String) {
        // Sending is posted to the main handler, as Cast session APIs expect the main thread. The
        // session is looked up when the runnable runs, not when the message is queued.
        ConversionUtils.runOnHandler(mainHandler, Runnable {
            sendToSession(this,
                message
            )
        })
    }

    /**
     * Called from postMessage's runnable with this service as the player argument.
     */
    private fun sendToSession(player: CustomChannelMessagingService, message: String) {
        val sessionManager = player.castContext.sessionManager
        val castSession = sessionManager.currentCastSession

        // With no connected session or no message namespace, the message is silently dropped.
        if (!ConversionUtils.isConnected(castSession)) {
            return
        }

        // A missing namespace drops the message just as a missing session does.
        val namespace = BitmovinCastManager.getInstance().messageNamespace ?: return
        castSession?.sendMessage(namespace, message)
    }

    /**
     * Wraps the receiver's state in an event so listeners get it through the same emitter as
     * forwarded events.
     */
    private fun emitPlayerState(playerState: PlayerState) {
        eventEmitter.emit(PlayerStateEvent(playerState))
    }

    /**
     * Listeners are stored in the emitter that the message callback emits into, so they receive
     * receiver events directly.
     */
    override fun <E : BitmovinPlayerEvent> addListener(eventClass: Class<E>, eventListener: PlayerEventListener<E>) {
        eventEmitter.addListener(eventClass, eventListener)
    }

    override fun <E : BitmovinPlayerEvent> addListener(eventClass: KClass<E>, action: E.() -> Unit) {
        eventEmitter.addListener(eventClass, action)
    }

    override fun <E : BitmovinPlayerEvent> removeListener(eventClass: Class<E>, eventListener: PlayerEventListener<E>) {
        eventEmitter.removeListener(eventClass, eventListener)
    }

    override fun <E : BitmovinPlayerEvent> removeListener(eventClass: KClass<E>, action: E.() -> Unit) {
        eventEmitter.removeListener(eventClass, action)
    }

    override fun <E : BitmovinPlayerEvent> removeGlobalListener(action: E.() -> Unit) {
        eventEmitter.removeGlobalListener(action)
    }
}
