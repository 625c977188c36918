/*
 * Koin definition for the media source factory. It gathers seven collaborators from the scope and
 * passes them by name to BitmovinMediaSourceFactory. These include the DeficiencyService and the
 * DrmSessionManagerCache, which come from their own definitions.
 */
package com.bitmovin.player.di

import android.content.Context
import android.os.Handler
import com.bitmovin.player.DrmSessionManagerCache
import com.bitmovin.player.services.deficiency.DeficiencyService
import com.bitmovin.player.events.bus.EventEmitter
import com.bitmovin.player.config.service.ConfigService
import com.bitmovin.player.source.BitmovinMediaSourceFactory
import com.bitmovin.player.exoplayer.source.chunk.schedule.ChunkScheduler
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object MediaSourceFactoryDefinition : Function2<Scope, DefinitionParameters, BitmovinMediaSourceFactory> {
    /**
     * The lookups run top to bottom as the arguments are evaluated, so the first missing
     * registration throws and no factory is built.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): BitmovinMediaSourceFactory {
        // Every collaborator comes from the scope, including the Handler passed as workerHandler
        // and the ChunkScheduler, whose own definition needs a TimelineController. The factory has
        // no start step here.
        return BitmovinMediaSourceFactory(
            context = scope.get<Context>(),
            eventEmitter = scope.get<EventEmitter>(),
            configService = scope.get<ConfigService>(),
            deficiencyService = scope.get<DeficiencyService>(),
            chunkScheduler = scope.get<ChunkScheduler>(),
            drmSessionManagerCache = scope.get<DrmSessionManagerCache>(),
            workerHandler = scope.get<Handler>(),
        )
    }
}
