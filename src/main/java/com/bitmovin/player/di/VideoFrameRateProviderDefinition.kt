/*
 * Koin definition for the video frame rate provider. It resolves the player adapter, the event
 * emitter and the scheduler, builds a VideoFrameRateMonitor from them, starts it, and returns it
 * under the VideoFrameRateProvider interface.
 */
package com.bitmovin.player.di

import com.bitmovin.player.events.bus.EventEmitter
import com.bitmovin.player.core.quality.video.VideoFrameRateMonitor
import com.bitmovin.player.quality.video.VideoFrameRateProvider
import com.bitmovin.player.exoplayer.ExoPlayerAdapter
import com.bitmovin.player.util.Scheduler
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Given an [ExoPlayerAdapter], a [EventEmitter] and a [Scheduler] it will
 * return a [VideoFrameRateProvider] implemented by the [VideoFrameRateMonitor].
 *
 * It will also start the returned service.
 */
internal object VideoFrameRateProviderDefinition : Function2<Scope, DefinitionParameters, VideoFrameRateProvider> {
    /**
     * All three lookups run before construction, so a missing registration throws and no monitor
     * is created.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): VideoFrameRateProvider {
        val exoPlayerAdapter = scope.get<ExoPlayerAdapter>()
        val eventEmitter = scope.get<EventEmitter>()
        val scheduler = scope.get<Scheduler>()

        // The arguments are positional, so they must keep the constructor's order: adapter, then
        // emitter, then scheduler.
        val videoFrameRateMonitor = VideoFrameRateMonitor(
            exoPlayerAdapter,
            eventEmitter,
            scheduler,
        )
        // Started here so every consumer of the VideoFrameRateProvider receives a monitor that is
        // already running.
        videoFrameRateMonitor.start()
        // The returned value is the monitor itself, typed as the provider interface.
        return videoFrameRateMonitor
    }
}
