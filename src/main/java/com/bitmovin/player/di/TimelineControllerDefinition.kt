/*
 * Builds the timeline controller from the scope's event emitter and config service and starts it
 * before returning. Every instance this definition hands out is therefore already started.
 */
package com.bitmovin.player.di

import com.bitmovin.player.core.timeline.TimelineController
import com.bitmovin.player.core.timeline.TimelineControllerImpl
import com.bitmovin.player.events.bus.EventEmitter
import com.bitmovin.player.config.service.ConfigService
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object TimelineControllerDefinition : Function2<Scope, DefinitionParameters, TimelineController> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): TimelineController {
        // start is applied to the concrete instance before it is exposed as the TimelineController
        // interface.
        return TimelineControllerImpl(
            eventEmitter = scope.get<EventEmitter>(),
            configService = scope.get<ConfigService>(),
        ).also(TimelineControllerImpl::start)
    }
}
