/*
 * Builds the Koin modules for the cast side of the player: a module chosen by cast receiver
 * version, a module of singletons for the cast player, and a variant that creates messaging
 * eagerly and adds state tracking. Each definition is a lazy single unless it is marked
 * createdAtStart. Many definitions start their component inside also, so the first resolution both
 * builds and starts it, and later lookups reuse that started instance. Cast implementations are
 * registered under the PlayerType.Cast qualifier, so lookups of those interfaces must name that
 * qualifier to get them.
 */
package com.bitmovin.player.di

import com.bitmovin.player.BufferApiImpl
import com.bitmovin.player.CastMediaLoader
import com.bitmovin.player.PlayerEvents
import com.bitmovin.player.PlayerHolder
import com.bitmovin.player.PlayerImpl
import com.bitmovin.player.api.BufferApi
import com.bitmovin.player.api.VrApi
import com.bitmovin.player.di.DependencyQualifiers.PlayerType
import com.bitmovin.player.audio.AudioTrackSelector
import com.bitmovin.player.audio.CastAudioTrackManager
import com.bitmovin.player.buffer.BufferLevelProvider
import com.bitmovin.player.buffer.CastBufferLevelProvider
import com.bitmovin.player.cast.remote.CastMessagingService
import com.bitmovin.player.cast.BitmovinCastManager
import com.bitmovin.player.cast.remote.CustomChannelMessagingService
import com.bitmovin.player.cast.remote.CastStateTracker
import com.bitmovin.player.events.bus.EventDispatcher
import com.bitmovin.player.events.bus.EventEmitter
import com.bitmovin.player.latency.LiveLatencyController
import com.bitmovin.player.service.latency.CastLiveLatencyController
import com.bitmovin.player.cast.control.CastPlayer
import com.bitmovin.player.cast.control.PlaybackService
import com.bitmovin.player.quality.audio.AudioQualityController
import com.bitmovin.player.quality.audio.RemoteAudioQualityController
import com.bitmovin.player.quality.video.RemoteVideoQualityController
import com.bitmovin.player.quality.video.VideoQualityController
import com.bitmovin.player.core.subtitle.SubtitleService
import com.bitmovin.player.service.subtitle.CastSubtitleService
import com.bitmovin.player.util.DispatcherProviders
import com.bitmovin.player.vr.VrApiImpl
import com.google.android.gms.cast.framework.CastContext
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module

object DependencyModules {

    /**
     * The cast module that CastModuleFactory chooses for the receiver version of the initialized
     * BitmovinCastManager, or an empty module when casting is not enabled.
     */
    fun createModule(enabled: Boolean): Module = if (enabled) {
        // The receiver version is read from the BitmovinCastManager instance when the module is
        // created, not when it is resolved, so the manager must already be initialized by then.
        CastModuleFactory().createModuleForVersion(BitmovinCastManager.getInstance().googleCastReceiverVersion)
    } else {
        // An empty module lets callers load the result the same way whether or not casting is
        // enabled.
        module { }
    }

    /**
     * Creates the module holding the cast player's dependencies.
     */
    fun createCastModule(eagerMessaging: Boolean = false): Module = module {
        single<CastContext> {
            // Declared as a single, so every component here that asks for CastContext shares this
            // one instance.
            DispatcherProviders.get().createCastContext(get())
        }

        single {
            // Arguments looked up with PlayerType.Cast resolve to the cast implementations
            // declared in this module; the remaining arguments are looked up without a qualifier.
            PlayerImpl(
                playbackHandler = get(),
                castContext = get(),
                castMessagingService = get(),
                eventEmitter = get(),
                config = get(),
                castLiveLatencyController = get(PlayerType.Cast),
                remoteControl = get(PlayerType.Cast),
                bufferLevelProvider = get(PlayerType.Cast),
                subtitleApi = get(PlayerType.Cast),
                thumbnailProvider = get(),
                audioTrackSelector = get(PlayerType.Cast),
                videoQualityController = get(PlayerType.Cast),
                audioQualityController = get(PlayerType.Cast),
                bufferApi = get(PlayerType.Cast),
                lowLatencyApi = get(),
                vrApi = get(PlayerType.Cast),
                castMediaLoader = get(),
                playerEvents = get(),
            )
        }

        single {
            CastMediaLoader(
                castMessagingService = get(),
                config = get()
            )
        }

        single {
            PlayerEvents(
                eventEmitter = get(),
                castMessagingService = get(),
            )
        }

        // Because a single is cached, only the lambda passed through parametersOf on the first
        // resolution is used; later lookups get the same holder whatever parameters they pass.
        single { (isLocalPlayerInBackground: () -> Boolean) ->
            PlayerHolder(
                context = get(),
                eventEmitter = get(),
                config = get(),
                timeService = get(),
                player = get(),
                castTimeService = get(PlayerType.Cast),
                castPlayer = get(PlayerType.Cast),
                castMediaLoader = get(),
                isBackgroundLocalPlayerEnabled = isLocalPlayerInBackground,
            ).also {
                it.start()
            }
        }

        single<BufferApi>(PlayerType.Cast) {
            // Resolving this also builds and starts the Cast-qualified CastBufferLevelProvider
            // declared below.
            BufferApiImpl(bufferLevelProvider = get(PlayerType.Cast))
        }

        single<VrApi>(PlayerType.Cast) {
            VrApiImpl(get())
        }

        // separate emitter used by the cast components
        single<EventEmitter>(named(CAST_EMITTER)) {
            // Started once, on first resolution; the messaging service and the state tracker both
            // receive this same instance.
            EventDispatcher(mainHandler = get()).also {
                it.start()
            }
        }

        // With eagerMessaging true, the service is built and started when Koin starts instead of
        // on its first lookup; createCastModule is lazy by default.
        single<CastMessagingService>(createdAtStart = eagerMessaging) {
            // The service reports through the named cast emitter, while the other cast components
            // below take the EventEmitter that has no qualifier.
            CustomChannelMessagingService(
                castContext = get(),
                mainHandler = get(),
                eventEmitter = get(named(CAST_EMITTER)),
                configService = get(),
            ).also {
                it.start()
            }
        }

        // PlayerImpl receives this instance as remoteControl, and PlayerHolder receives it as
        // castPlayer.
        single<PlaybackService>(PlayerType.Cast) {
            CastPlayer(
                castContext = get(),
                castMessagingService = get(),
                castMediaLoader = get(),
                mainHandler = get(),
                eventEmitter = get()
            ).also {
                // The latency controller is resolved, which builds and starts it, and is linked to
                // this player before the player starts. It does not depend on PlaybackService, so
                // this lookup cannot loop back here.
                get<LiveLatencyController>(PlayerType.Cast).setPlayer(it)
                it.start()
            }
        }

        single<LiveLatencyController>(PlayerType.Cast) {
            CastLiveLatencyController(
                castMessagingService = get(),
                eventEmitter = get(),
                config = get(),
            ).also {
                it.start()
            }
        }

        single<SubtitleService>(PlayerType.Cast) {
            // PlayerImpl receives this instance as subtitleApi.
            CastSubtitleService(
                castMessagingService = get(),
                eventEmitter = get(),
            ).also {
                it.start()
            }
        }

        single<AudioTrackSelector>(PlayerType.Cast) {
            // Java constructors take their arguments in order: messaging service, emitter, config,
            // and for the audio manager the cast time source.
            CastAudioTrackManager(get(), get(), get(), get(PlayerType.Cast)).also {
                it.start()
            }
        }

        single<VideoQualityController>(PlayerType.Cast) {
            // Each bare get() is resolved by the type of its constructor parameter, so two
            // parameters of the same type would receive the same instance.
            RemoteVideoQualityController(get(), get(), get()).also {
                it.start()
            }
        }

        single<AudioQualityController>(PlayerType.Cast) {
            RemoteAudioQualityController(get(), get(), get()).also {
                it.start()
            }
        }

        single<BufferLevelProvider>(PlayerType.Cast) {
            // BufferApiImpl and PlayerImpl both read buffer levels from this one provider.
            CastBufferLevelProvider(
                castMessagingService = get(),
            ).also {
                it.start()
            }
        }
    }

    /**
     * Creates the cast module with the messaging service created eagerly and the cast state
     * tracking attached, which follows the receiver's media status.
     */
    fun createPlayerModule(): Module {
        // also adds the tracker definition to the same module that is returned.
        return createCastModule(eagerMessaging = true).also {
            // Nothing in this module looks the tracker up, so createdAtStart is what creates and
            // attaches it when Koin starts. It receives both the cast emitter and the emitter that
            // has no qualifier.
            it.single(createdAtStart = true) {
                CastStateTracker(
                    castContext = get(),
                    eventEmitter = get(named(CAST_EMITTER)),
                    publicEventEmitter = get(),
                    mainHandler = get()
                ).also {
                    it.attach()
                }
            }
        }
    }

    /**
     * The emitter's definition and every lookup of it use this one constant, so their names always
     * match.
     */
    private const val CAST_EMITTER = "CastEventEmitter"
}
