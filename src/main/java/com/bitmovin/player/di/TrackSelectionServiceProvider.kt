package com.bitmovin.player.di

import com.bitmovin.player.core.trackselection.TrackSelectionManager
import com.bitmovin.player.core.trackselection.TrackSelectionService
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/** Definition of the track selector service. */
internal val TrackSelectionServiceProvider: (Scope, DefinitionParameters) -> TrackSelectionService = { scope, _ ->
    TrackSelectionManager(
        eventEmitter = scope.get(),
        config = scope.get(),
        deficiencyService = scope.get(),
        trackSelector = scope.get(),
        handler = scope.get(),
    ).apply { start() }
}
