/*
 * Creates the chunk scheduler as a ChunkScheduleImpl driven by the scope's timeline controller;
 * the definition parameters go unused.
 */
package com.bitmovin.player.di

import com.bitmovin.player.core.timeline.TimelineController
import com.bitmovin.player.exoplayer.source.chunk.schedule.ChunkScheduler
import com.bitmovin.player.exoplayer.source.chunk.ChunkScheduleImpl
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ChunkScheduleDefinition : Function2<Scope, DefinitionParameters, ChunkScheduler> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ChunkScheduler {
        // The declared return type is the ChunkScheduler interface, so callers never see the
        // concrete class.
        return ChunkScheduleImpl(
            timelineController = scope.get<TimelineController>(),
        )
    }
}
