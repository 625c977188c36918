package com.bitmovin.player.di

import com.bitmovin.player.exoplayer.trackselection.AudioFocusSource
import com.google.android.exoplayer2.trackselection.TrackSelection
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Returning an instance of [AudioFocusSource] given the [TrackSelection.Factory] from the [Scope].
 */
internal object TrackSelectionDefinition : Function2<Scope, DefinitionParameters, AudioFocusSource> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): AudioFocusSource {
        // If no TrackSelection.Factory is registered, this lookup throws.
        // AdaptiveTrackSelectionFactoryDefinition returns one such factory.
        val trackSelectionFactory = scope.get<TrackSelection.Factory>()
        return AudioFocusSource(trackSelectionFactory)
    }
}
