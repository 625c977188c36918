/*
 * Returns the main-thread Looper taken from the scope's Android Context, so the result does not
 * depend on which thread resolves it.
 */
package com.bitmovin.player.di

import android.content.Context
import android.os.Looper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object MainLooperDefinition : Function2<Scope, DefinitionParameters, Looper> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): Looper {
        return scope.get<Context>().mainLooper
    }
}
