/*
 * Koin definition that builds a PlayerTrackSelector around the scope's TrackSelection.Factory.
 * Each call creates a new selector, which is returned without a start step.
 */
package com.bitmovin.player.di

import com.bitmovin.player.exoplayer.trackselection.PlayerTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelection
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Returning an instance of [PlayerTrackSelector] given the [TrackSelection.Factory] from the [Scope].
 */
internal object PlayerTrackSelectorDefinition : Function2<Scope, DefinitionParameters, PlayerTrackSelector> {
    /**
     * The definition parameters are ignored, and the scope lookup alone feeds the selector.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): PlayerTrackSelector {
        // If no TrackSelection.Factory is registered, this lookup throws.
        // AdaptiveTrackSelectionFactoryDefinition returns one such factory.
        val trackSelectionFactory = scope.get<TrackSelection.Factory>()
        return PlayerTrackSelector(trackSelectionFactory)
    }
}
