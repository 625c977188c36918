/*
 * Koin definition whose every call yields a new DrmSessionManagerCache.
 * MediaSourceFactoryDefinition takes this type from the scope to build its media source factory.
 */
package com.bitmovin.player.di

import com.bitmovin.player.DrmSessionManagerCache
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object DrmSessionManagerCacheDefinition : Function2<Scope, DefinitionParameters, DrmSessionManagerCache> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): DrmSessionManagerCache {
        // Supplies a new DrmSessionManagerCache with no dependencies; scope and parameters are
        // unused.
        return DrmSessionManagerCache()
    }
}
