package com.bitmovin.player.di

import com.bitmovin.player.latency.LiveLatencyController
import com.bitmovin.player.latency.LowLatencySynchronizer
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/** Definition of the Live latency controller. */
internal val LatencyControllerProvider: (Scope, DefinitionParameters) -> LiveLatencyController = { scope, _ ->
    LowLatencySynchronizer(
        scope.get(),
        scope.get(),
        scope.get(),
        scope.get(),
        scope.get(),
        scope.get(),
    ).apply { start() }
}
