/*
 * Koin definition that builds a new BufferHealthChecker on each call. This is the type that
 * BufferLevelProviderDefinition looks up to hand its provider to.
 */
package com.bitmovin.player.di

import com.bitmovin.player.latency.BufferHealthChecker
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object BufferHealthCheckerDefinition : Function2<Scope, DefinitionParameters, BufferHealthChecker> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): BufferHealthChecker {
        // Supplies a BufferHealthChecker created with defaults; no scope dependencies are read.
        return BufferHealthChecker()
    }
}
