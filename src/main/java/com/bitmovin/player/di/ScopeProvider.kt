package com.bitmovin.player.di

import com.bitmovin.player.util.DefaultDispatcher
import com.bitmovin.player.util.Dispatcher
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/** Definition of the default dispatcher. */
internal val ScopeProvider: (Scope, DefinitionParameters) -> Dispatcher = { _, _ ->
    DefaultDispatcher()
}
