/*
 * Koin definition that resolves a thumbnail repository, a deficiency service and a dispatcher and
 * builds an ImpThumbnailParser from them. ThumbnailProviderDefinition later looks up this parser
 * to assemble the thumbnail manager.
 */
package com.bitmovin.player.di

import com.bitmovin.player.services.deficiency.DeficiencyService
import com.bitmovin.player.thumbnail.ThumbnailRepository
import com.bitmovin.player.services.thumbnail.imp.ImpThumbnailParser
import com.bitmovin.player.util.Dispatcher
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Returns an [ImpThumbnailParser] given a [Dispatcher], a [ThumbnailRepository] and a [DeficiencyService].
 */
internal object ImpThumbnailParserDefinition : Function2<Scope, DefinitionParameters, ImpThumbnailParser> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ImpThumbnailParser {
        // ThumbnailRepositoryDefinition supplies this repository, which reads assets or fetches
        // other uris over HTTP.
        val thumbnailRepository = scope.get<ThumbnailRepository>()
        val deficiencyService = scope.get<DeficiencyService>()
        val dispatcher = scope.get<Dispatcher>()
        // The Dispatcher is passed first, unlike the lookup order above. Keep these positional
        // arguments in the same order as the ImpThumbnailParser constructor.
        return ImpThumbnailParser(dispatcher, thumbnailRepository, deficiencyService)
    }
}
