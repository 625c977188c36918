/*
 * Supplies the impression tracker with a fixed tracking URL and takes nothing from the scope or
 * the parameters.
 */
package com.bitmovin.player.di

import com.bitmovin.player.analytics.impression.ImpressionTracker
import java.net.URL
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ImpressionTrackerDefinition : Function2<Scope, DefinitionParameters, ImpressionTracker> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ImpressionTracker {
        // Each call builds a new URL and a new tracker.
        return ImpressionTracker(impressionTrackingUrl = URL("https://licensing.player.example/impression"))
    }
}
