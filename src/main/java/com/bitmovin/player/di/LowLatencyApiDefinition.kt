/*
 * Builds the public low-latency API around the live latency controller that the Koin scope
 * resolves. The call parameters are ignored.
 */
package com.bitmovin.player.di

import com.bitmovin.player.LowLatencyApiImpl
import com.bitmovin.player.api.LowLatencyApi
import com.bitmovin.player.latency.LiveLatencyController
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Returning a [LowLatencyApi] implemented by [LowLatencyApiImpl]
 * given a [LiveLatencyController] from the [Scope].
 */
internal object LowLatencyApiDefinition : Function2<Scope, DefinitionParameters, LowLatencyApi> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): LowLatencyApi {
        // Resolution fails with a Koin exception if the scope has no LiveLatencyController
        // definition.
        val liveLatencyController = scope.get<LiveLatencyController>()
        return LowLatencyApiImpl(liveLatencyController)
    }
}
