package com.bitmovin.player.di

import com.bitmovin.player.events.bus.EventDispatcher
import com.bitmovin.player.events.bus.EventEmitter
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/** Definition of the event emitter. */
internal val EventEmitterProvider: (Scope, DefinitionParameters) -> EventEmitter = { scope, _ ->
    EventDispatcher(
        mainHandler = scope.get(),
    ).apply { start() }
}
