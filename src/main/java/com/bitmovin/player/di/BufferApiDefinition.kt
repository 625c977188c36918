package com.bitmovin.player.di

import com.bitmovin.player.BufferApiImpl
import com.bitmovin.player.api.BufferApi
import com.bitmovin.player.buffer.BufferLevelProvider
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Given a [BufferLevelProvider] dependency, it will return a [BufferApi] implemented by the [BufferApiImpl].
 */
internal object BufferApiDefinition : Function2<Scope, DefinitionParameters, BufferApi> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): BufferApi {
        // BufferApiImpl is backed by whichever BufferLevelProvider the scope resolves, such as the
        // one BufferLevelProviderDefinition builds.
        val bufferLevelProvider = scope.get<BufferLevelProvider>()
        return BufferApiImpl(bufferLevelProvider)
    }
}
