/*
 * Koin definition for the cast playback service. It builds a PlayerController whose time service
 * is the scope's LiveLatencyController, and hands that controller back to the latency controller.
 * It then starts the controller and returns it as a PlaybackService.
 */
package com.bitmovin.player.di

import com.bitmovin.player.cast.control.PlaybackService
import com.bitmovin.player.cast.control.PlayerController
import com.bitmovin.player.latency.LiveLatencyController
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/** Definition of the Cast playback controller. */
internal val PlayerControllerProvider: (Scope, DefinitionParameters) -> PlaybackService = { scope, _ ->
    PlayerController(
        eventEmitter = scope.get(),
        configService = scope.get(),
        deficiencyService = scope.get(),
        timeService = scope.get<LiveLatencyController>(),
        exoPlayer = scope.get(),
    ).apply {
        // Gives the scope's LiveLatencyController this controller before start(), so the latency
        // side has its player set before this controller starts.
        scope.get<LiveLatencyController>().setPlayer(this)
        start()
    }
}
