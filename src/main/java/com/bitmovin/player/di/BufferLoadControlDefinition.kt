/*
 * Koin definition that builds a new BufferLoadControl on each call. BufferLevelProviderDefinition
 * looks up this type to build its provider.
 */
package com.bitmovin.player.di

import com.bitmovin.player.exoplayer.BufferLoadControl
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Supplies a BufferLoadControl with no dependencies; scope and parameters are never read.
 */
internal object BufferLoadControlDefinition : Function2<Scope, DefinitionParameters, BufferLoadControl> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): BufferLoadControl {
        return BufferLoadControl()
    }
}
