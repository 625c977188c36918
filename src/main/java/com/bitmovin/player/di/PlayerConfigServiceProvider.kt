package com.bitmovin.player.di

import com.bitmovin.player.config.service.ConfigService
import com.bitmovin.player.config.service.PlayerConfigService
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/** Definition of the player config service. */
internal val PlayerConfigServiceProvider: (Scope, DefinitionParameters) -> ConfigService = { scope, _ ->
    PlayerConfigService(
        context = scope.get(),
        eventEmitter = scope.get(),
    ).apply { start() }
}
