/*
 * Gives out the Android AssetManager taken from the Context found in the Koin scope.
 */
package com.bitmovin.player.di

import android.content.Context
import android.content.res.AssetManager
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Ignores definition parameters, so a Context must already be resolvable in this scope.
 */
internal val AssetManagerProvider: (Scope, DefinitionParameters) -> AssetManager = { scope, _ ->
    scope.get<Context>().assets
}
