/*
 * Koin definition for the WebVTT thumbnail track parser. It looks up the repository that fetches
 * track bytes, the ThumbnailParser that turns those bytes into thumbnails, and the deficiency
 * service, then builds the parser from them. ThumbnailProviderDefinition later takes this parser
 * from the scope for the thumbnail manager.
 */
package com.bitmovin.player.di

import com.bitmovin.player.services.thumbnail.webvtt.WebVttThumbnailTrackParser
import com.bitmovin.player.thumbnail.ThumbnailRepository
import com.bitmovin.player.thumbnail.parser.ThumbnailParser
import com.bitmovin.player.services.deficiency.DeficiencyService
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Returning a [WebVttThumbnailTrackParser] given scope's dependencies as injected
 * properties. That is, given a [Scope] and a [DefinitionParameters] it will
 * return an instance of [WebVttThumbnailTrackParser] given a [ThumbnailRepository],
 * a [ThumbnailParser] and a [DeficiencyService].
 */
internal object WebVttThumbnailTrackParserDefinition : Function2<Scope, DefinitionParameters, WebVttThumbnailTrackParser> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): WebVttThumbnailTrackParser {
        // The repository and the ThumbnailParser come from ThumbnailRepositoryDefinition and
        // ThumbnailParserDefinition when those are registered in this scope.
        val thumbnailRepository = scope.get<ThumbnailRepository>()
        val thumbnailParser = scope.get<ThumbnailParser>()
        val deficiencyService = scope.get<DeficiencyService>()
        // The argument order must match the WebVttThumbnailTrackParser constructor: repository, then
        // parser, then deficiency service. All three are required, and an unregistered one throws
        // before construction.
        return WebVttThumbnailTrackParser(
            thumbnailRepository,
            thumbnailParser,
            deficiencyService,
        )
    }
}
