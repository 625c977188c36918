package com.bitmovin.player.di

import com.bitmovin.player.core.deficiency.DeficiencyManager
import com.bitmovin.player.services.deficiency.DeficiencyService
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/** Definition of the deficiency service. */
internal val DeficiencyServiceProvider: (Scope, DefinitionParameters) -> DeficiencyService = { scope, _ ->
    DeficiencyManager(
        context = scope.get(),
        eventEmitter = scope.get(),
    ).apply { start() }
}
