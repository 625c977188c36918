/*
 * Provides a new java.util.Timer, which starts its own non-daemon background thread when it is
 * constructed.
 */
package com.bitmovin.player.di

import java.util.Timer
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object TimerDefinition : Function2<Scope, DefinitionParameters, Timer> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): Timer {
        return Timer()
    }
}
