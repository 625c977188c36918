/*
 * Koin definition that assembles the thumbnail manager from eight scope dependencies and returns
 * it, started, as a ThumbnailProvider. The dependencies include the thumbnail controller and the
 * WebVTT and IMP parsers, each built by its own definition. Those parsers in turn pull the
 * thumbnail repository, so resolving this definition resolves the whole thumbnail chain.
 */
package com.bitmovin.player.di

import com.bitmovin.player.thumbnail.ThumbnailManager
import com.bitmovin.player.thumbnail.ThumbnailProvider
import com.bitmovin.player.util.Dispatcher
import com.bitmovin.player.services.deficiency.DeficiencyService
import com.bitmovin.player.events.bus.EventEmitter
import com.bitmovin.player.thumbnail.ThumbnailController
import com.bitmovin.player.services.thumbnail.webvtt.WebVttThumbnailTrackParser
import com.bitmovin.player.services.thumbnail.imp.ImpThumbnailParser
import com.bitmovin.player.util.DeviceInformationProvider
import com.bitmovin.player.exoplayer.ExoPlayerAdapter
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition for the ThumbnailProvider. Every dependency below is resolved from the same
 * scope, so building it fails if any of them has no definition reachable there.
 */
internal object ThumbnailProviderDefinition : Function2<Scope, DefinitionParameters, ThumbnailProvider> {

    /**
     * Named arguments are evaluated top to bottom, so the controller is resolved before the WebVTT
     * parser. That parser then resolves the repository and the ThumbnailParser in turn.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ThumbnailProvider {
        // start is called before the instance is returned, so callers always get a started
        // manager.
        return ThumbnailManager(
            dispatcher = scope.get<Dispatcher>(),
            deficiencyService = scope.get<DeficiencyService>(),
            eventEmitter = scope.get<EventEmitter>(),
            thumbnailController = scope.get<ThumbnailController>(),
            webVttThumbnailTrackParser = scope.get<WebVttThumbnailTrackParser>(),
            impThumbnailParser = scope.get<ImpThumbnailParser>(),
            deviceInformationProvider = scope.get<DeviceInformationProvider>(),
            exoPlayerAdapter = scope.get<ExoPlayerAdapter>(),
        ).also(ThumbnailManager::start)
    }
}
