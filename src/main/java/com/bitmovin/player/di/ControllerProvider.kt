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
        config = scope.get(),
        playerStateService = scope.get(),
        latencyController = scope.get(),
        player = scope.get(),
    ).apply {
        // Gives the scope's LiveLatencyController this controller before start(), so the latency
        // side has its player set before this controller starts.
        scope.get<LiveLatencyController>().setPlayer(this)
        start()
    }
}
