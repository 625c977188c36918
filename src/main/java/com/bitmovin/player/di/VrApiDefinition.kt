package com.bitmovin.player.di

import com.bitmovin.player.api.VrApi
import com.bitmovin.player.core.analytics.AnalyticsCollector
import com.bitmovin.player.vr.VrApiImpl
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Given an [AnalyticsCollector] from the [Scope] it will return a [VrApi] implementation with the [VrApiImpl].
 */
internal object VrApiDefinition : Function2<Scope, DefinitionParameters, VrApi> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): VrApi {
        // VrApiImpl depends only on the AnalyticsCollector, the same type that
        // PlayerCoreDefinition also resolves.
        val analyticsCollector = scope.get<AnalyticsCollector>()
        return VrApiImpl(analyticsCollector)
    }
}
