package com.bitmovin.player.di

import com.bitmovin.player.exoplayer.ExoPlayerAdapter
import com.bitmovin.player.events.bus.EventEmitter
import com.bitmovin.player.hls.drm.HlsDrmTracker
import com.bitmovin.player.hls.drm.ManifestParser
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object HlsDrmTrackerDefinition : Function2<Scope, DefinitionParameters, ManifestParser> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ManifestParser {
        // HlsDrmTracker is bound as the ManifestParser and started before it is returned; it needs
        // ExoPlayerAdapter from the same scope.
        return HlsDrmTracker(
            exoPlayer = scope.get<ExoPlayerAdapter>(),
            eventEmitter = scope.get<EventEmitter>(),
        ).also(HlsDrmTracker::start)
    }
}
