/*
 * Creates the orientation sensor from the scope's Android context, event emitter and config
 * service. Unlike the analytics and timeline definitions, it returns the instance without starting
 * it.
 */
package com.bitmovin.player.di

import android.content.Context
import com.bitmovin.player.events.bus.EventEmitter
import com.bitmovin.player.config.service.ConfigService
import com.bitmovin.player.vr.orientation.OrientationSensor
import com.bitmovin.player.vr.orientation.OrientationSensorImpl
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object OrientationSensorDefinition : Function2<Scope, DefinitionParameters, OrientationSensor> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): OrientationSensor {
        return OrientationSensorImpl(
            context = scope.get<Context>(),
            eventEmitter = scope.get<EventEmitter>(),
            configService = scope.get<ConfigService>(),
        )
    }
}
