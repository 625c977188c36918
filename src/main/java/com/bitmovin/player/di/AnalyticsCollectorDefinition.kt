/*
 * Builds the analytics collector from four dependencies resolved out of the Koin scope, and starts
 * it before returning it. Callers therefore always receive a collector that is already running.
 * The definition parameters are not used.
 */
package com.bitmovin.player.di

import android.content.Context
import com.bitmovin.player.core.analytics.AnalyticsCollector
import com.bitmovin.player.core.analytics.AnalyticsCollectorImpl
import com.bitmovin.player.events.bus.EventEmitter
import com.bitmovin.player.config.service.ConfigService
import com.bitmovin.player.vr.orientation.OrientationSensor
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object AnalyticsCollectorDefinition : Function2<Scope, DefinitionParameters, AnalyticsCollector> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): AnalyticsCollector {
        // Bound method reference: start is called exactly once on each new instance, before the
        // scope hands it out.
        return AnalyticsCollectorImpl(
            context = scope.get<Context>(),
            eventEmitter = scope.get<EventEmitter>(),
            configService = scope.get<ConfigService>(),
            orientationSensor = scope.get<OrientationSensor>(),
        ).also(AnalyticsCollectorImpl::start)
    }
}
