package com.bitmovin.player.di

import com.bitmovin.player.exoplayer.audio.adaptive.AdaptiveTrackSelectionFactory
import com.google.android.exoplayer2.trackselection.TrackSelection
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Returning an implementation of an [AdaptiveTrackSelectionFactory] as the [TrackSelection.Factory].
 */
internal object AdaptiveTrackSelectionFactoryDefinition : Function2<Scope, DefinitionParameters, TrackSelection.Factory> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): TrackSelection.Factory {
        // Needs nothing from the scope. This is a TrackSelection.Factory of the kind that
        // PlayerTrackSelectorDefinition resolves.
        return AdaptiveTrackSelectionFactory()
    }
}
