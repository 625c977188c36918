/*
 * Builds the buffer level provider and links it to the buffer health checker. Five collaborators
 * are fetched from the scope, then the provider is created and started. The checker is fetched
 * only after that, and is given the provider before the provider is returned.
 */
package com.bitmovin.player.di

import com.bitmovin.player.buffer.BufferLevelProvider
import com.bitmovin.player.buffer.PlayerBufferLevelProvider
import com.bitmovin.player.config.service.ConfigService
import com.bitmovin.player.events.bus.EventEmitter
import com.bitmovin.player.latency.BufferHealthChecker
import com.bitmovin.player.latency.LiveLatencyController
import com.bitmovin.player.exoplayer.BufferLoadControl
import com.bitmovin.player.exoplayer.ExoPlayerAdapter
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Given an [EventEmitter], a [ConfigService], a [LiveLatencyController], a [ExoPlayerAdapter]
 * and a [BufferLoadControl] it will return a [BufferLevelProvider] implemented by the [PlayerBufferLevelProvider].
 *
 * It will also start the returned service and register it to [BufferHealthChecker].
 */
internal object BufferLevelProviderDefinition : Function2<Scope, DefinitionParameters, BufferLevelProvider> {
    /**
     * A missing registration among the first five lookups throws before the provider exists; a
     * missing BufferHealthChecker throws only after the provider has started.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): BufferLevelProvider {
        // Each lookup is resolved through its own definition. BufferLoadControl, for example,
        // comes from BufferLoadControlDefinition when that definition is registered in this scope.
        val eventEmitter = scope.get<EventEmitter>()
        val config = scope.get<ConfigService>()
        val liveLatencyController = scope.get<LiveLatencyController>()
        val exoPlayerAdapter = scope.get<ExoPlayerAdapter>()
        val bufferLoadControl = scope.get<BufferLoadControl>()
        // Construction is positional, so these five arguments must keep
        // PlayerBufferLevelProvider's parameter order.
        val bufferLevelProvider = PlayerBufferLevelProvider(
            eventEmitter,
            config,
            liveLatencyController,
            exoPlayerAdapter,
            bufferLoadControl,
        )
        // Started before registration, so the BufferHealthChecker is never handed a provider that
        // has not been started.
        bufferLevelProvider.start()
        val bufferHealthChecker = scope.get<BufferHealthChecker>()
        // The checker and the callers of this definition receive the same provider instance.
        bufferHealthChecker.setPlaybackBuffer(bufferLevelProvider)
        return bufferLevelProvider
    }
}
