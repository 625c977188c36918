/*
 * Creates the track selector from the same config service in two ways: a selector config converted
 * by TrackUtils, and the service's own settings.
 */
package com.bitmovin.player.di

import com.bitmovin.player.config.service.ConfigService
import com.bitmovin.player.core.track.TrackSelector
import com.bitmovin.player.util.TrackUtils
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object TrackSelectorDefinition : Function2<Scope, DefinitionParameters, TrackSelector> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): TrackSelector {
        // Resolved once here and shared by both constructor arguments.
        val config = scope.get<ConfigService>()
        return TrackSelector(
            TrackUtils.toTrackSelectorConfig(config.playerConfiguration),
            config.trackSelectorSettings(),
        )
    }
}
