/*
 * Koin definition that builds the HLS DRM tracker from the scope's player adapter and event
 * emitter, and exposes it to the scope as an HlsDrmReader. Named arguments keep the wiring correct
 * whatever the order of the constructor's parameters.
 */
package com.bitmovin.player.di

import com.bitmovin.player.exoplayer.ExoPlayerAdapter
import com.bitmovin.player.events.bus.EventEmitter
import com.bitmovin.player.hls.drm.HlsDrmTracker
import com.bitmovin.player.hls.drm.HlsDrmReader
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object HlsDrmTrackerDefinition : Function2<Scope, DefinitionParameters, HlsDrmReader> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): HlsDrmReader {
        // HlsDrmTracker is bound as the HlsDrmReader and started before it is returned; it needs
        // ExoPlayerAdapter from the same scope.
        return HlsDrmTracker(
            exoPlayer = scope.get<ExoPlayerAdapter>(),
            eventEmitter = scope.get<EventEmitter>(),
        ).also(HlsDrmTracker::start)
    }
}
