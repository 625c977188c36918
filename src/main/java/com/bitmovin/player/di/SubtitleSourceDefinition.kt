package com.bitmovin.player.di

import com.bitmovin.player.thumbnail.parser.MetadataRepository
import com.bitmovin.player.thumbnail.ThumbnailRepository
import com.bitmovin.player.thumbnail.parser.ThumbnailParser
import com.bitmovin.player.services.deficiency.DeficiencyService
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Returning a [MetadataRepository] given scope's dependencies as injected
 * properties. That is, given a [Scope] and a [DefinitionParameters] it will
 * return an instance of [MetadataRepository] given a [ThumbnailRepository],
 * a [ThumbnailParser] and a [DeficiencyService].
 */
internal object SubtitleSourceDefinition : Function2<Scope, DefinitionParameters, MetadataRepository> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): MetadataRepository {
        val thumbnailRepository = scope.get<ThumbnailRepository>()
        val thumbnailParser = scope.get<ThumbnailParser>()
        val deficiencyService = scope.get<DeficiencyService>()
        // The argument order must match the MetadataRepository constructor: repository, then
        // parser, then deficiency service. All three are required, and an unregistered one throws
        // before construction.
        return MetadataRepository(
            thumbnailRepository,
            thumbnailParser,
            deficiencyService,
        )
    }
}
